/*
 * Specifies a breakpoint on an absolute source line of a method, named method:line.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A breakpoint on a source line within a method.
 */
public interface AbsoluteMethodLineBreakpointSpecification extends BreakpointSpecification {

	/**
	 * @return the method part of the name
	 */
	String getMethod();

	/**
	 * @return the source line number
	 */
	int getLineNumber();
}
