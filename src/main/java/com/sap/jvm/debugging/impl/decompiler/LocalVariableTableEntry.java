/*
 * One entry of a method's local variable table: the variable in the given slot has this name and
 * type descriptor for the bcis from startPc up to, not including, startPc + length.
 */
package com.sap.jvm.debugging.impl.decompiler;

public class LocalVariableTableEntry {
	public final int startPc;
	public final int length;
	public final String name;
	public final String type;
	public final int slot;

	public LocalVariableTableEntry(int startPc, int length, String name, String type, int slot) {
		this.startPc = startPc;
		this.length = length;
		this.name = name;
		this.type = type;
		this.slot = slot;
	}
}
