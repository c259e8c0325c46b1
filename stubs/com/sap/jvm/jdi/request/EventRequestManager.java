/*
 * Stands in for the JDK's com.sun.jdi.request.EventRequestManager (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi.request;

import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Mirror;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.ThreadReference;

import java.util.List;

public interface EventRequestManager extends Mirror {
    ClassPrepareRequest createClassPrepareRequest();

    ThreadStartRequest createThreadStartRequest();

    ThreadDeathRequest createThreadDeathRequest();

    ExceptionRequest createExceptionRequest(ReferenceType refType, boolean notifyCaught, boolean notifyUncaught);

    MethodExitRequest createMethodExitRequest();

    StepRequest createStepRequest(ThreadReference thread, int size, int depth);

    BreakpointRequest createBreakpointRequest(Location location);

    AccessWatchpointRequest createAccessWatchpointRequest(Field field);

    ModificationWatchpointRequest createModificationWatchpointRequest(Field field);

    void deleteEventRequest(EventRequest eventRequest);

    void deleteEventRequests(List<? extends EventRequest> eventRequests);

    List<StepRequest> stepRequests();

    List<MethodExitRequest> methodExitRequests();
}
