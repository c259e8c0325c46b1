/*
 * The frontend's whole breakpoint list; the backend makes its breakpoints match it.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * Sets the breakpoints.
 */
public interface BreakpointListPacket extends DebuggingPacket {

    /**
     * @return the specifications of all breakpoints, in the frontend's order
     */
    BreakpointSpecification[] getBreakpoints();
}
