/*
 * Specifies a breakpoint on entry to a method; the name is the method.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A breakpoint hit when a method is entered.
 */
public interface MethodEntryBreakpointSpecification extends BreakpointSpecification {

	/**
	 * @return the method, which is the name
	 */
	String getMethod();
}
