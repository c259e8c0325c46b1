/*
 * Specifies a breakpoint on a source line of a type, named className:line.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A breakpoint on a source line of a class.
 */
public interface TypeLineBreakpointSpecification extends BreakpointSpecification {

    /**
     * @return the class part of the name
     */
    String getClassName();

    /**
     * @return the source line number
     */
    int getLineNumber();
}
