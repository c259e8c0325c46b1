/*
 * Specifies a breakpoint on a source line counted from the start of a method, named
 * method:+offset.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A breakpoint on a line relative to the start of a method.
 */
public interface RelativeMethodLineBreakpointSpecification extends BreakpointSpecification {

    /**
     * @return the method part of the name
     */
    String getMethod();

    /**
     * @return the line offset from the start of the method
     */
    int getLineNumber();
}
