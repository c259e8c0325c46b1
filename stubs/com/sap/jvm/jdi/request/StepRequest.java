/*
 * Stands in for the JDK's com.sun.jdi.request.StepRequest (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi.request;

import com.sap.jvm.jdi.ThreadReference;

public interface StepRequest extends EventRequest {
    int STEP_INTO = 1;

    int STEP_OVER = 2;

    int STEP_OUT = 3;

    int STEP_MIN = -1;

    int STEP_LINE = -2;

    ThreadReference thread();
}
