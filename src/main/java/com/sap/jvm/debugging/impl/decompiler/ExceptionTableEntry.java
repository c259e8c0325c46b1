/*
 * One entry of a method's exception table: the handler at handlerPc covers the bcis from startPc
 * up to, not including, endPc.
 */
package com.sap.jvm.debugging.impl.decompiler;

public class ExceptionTableEntry {
	public final int startPc;
	public final int endPc;
	public final int handlerPc;
	/**
	 * The caught class in slash form, or null for a handler that catches everything (finally).
	 */
	public final String catchType;

	public ExceptionTableEntry(int startPc, int endPc, int handlerPc, String catchType) {
		this.startPc = startPc;
		this.endPc = endPc;
		this.handlerPc = handlerPc;
		this.catchType = catchType;
	}
}
