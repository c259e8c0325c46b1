/*
 * Stands in for the VM monitor's debug states of a VM.
 */
package com.sap.jvm.monitor.vm;

public enum DebugState {
    STATE_NOT_DEBUGGING,
    STATE_WAIT_FOR_DEBUGGER
}
