/*
 * Switches the skipping of all breakpoints on or off without changing the breakpoints themselves.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Turns skipping of all breakpoints on or off.
 */
public interface SkipAllBreakpointsPacket extends DebuggingPacket {

    /**
     * @return <code>true</code> if all breakpoints are to be skipped
     */
    boolean skipAllBreakpoints();
}
