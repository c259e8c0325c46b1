/*
 * Stands in for the VM monitor's suspend policies for starting debugging: whether the VM is
 * suspended until a debugger attaches.
 */
package com.sap.jvm.monitor.vm;

public enum SuspendPolicy {
    SUSPEND_NONE,
    SUSPEND_ALL
}
