/*
 * Stands in for the JDK's com.sun.jdi.request.MethodExitRequest (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi.request;

import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.ThreadReference;

public interface MethodExitRequest extends EventRequest {
    void addThreadFilter(ThreadReference thread);

    void addClassFilter(ReferenceType refType);

    void addClassFilter(String classPattern);
}
