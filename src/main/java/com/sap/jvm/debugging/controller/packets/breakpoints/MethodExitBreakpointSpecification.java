/*
 * Specifies a breakpoint on exit from a method; the name is the method.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A breakpoint hit when a method is left.
 */
public interface MethodExitBreakpointSpecification extends BreakpointSpecification {

    /**
     * @return the method, which is the name
     */
    String getMethod();
}
