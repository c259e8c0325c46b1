/*
 * Specifies a breakpoint on a bytecode index of a method, named method:bci.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A breakpoint on a bytecode index within a method.
 */
public interface MethodBciBreakpointSpecification extends BreakpointSpecification {

	/**
	 * @return the method part of the name
	 */
	String getMethod();

	/**
	 * @return the bytecode index
	 */
	int getByteCodeIndex();
}
