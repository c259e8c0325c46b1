/*
 * Stands in for the VM monitor's debug information of one VM: its debug state and debug port.
 */
package com.sap.jvm.monitor.vm;

public class DebugInfo {
    private final DebugState debugState;
    private final int debugPort;

    public DebugInfo(DebugState debugState, int debugPort) {
        this.debugState = debugState;
        this.debugPort = debugPort;
    }

    public DebugState getDebugState() {
        return debugState;
    }

    /** The debug port, -1 while the VM is not debugging. */
    public int getDebugPort() {
        return debugPort;
    }
}
