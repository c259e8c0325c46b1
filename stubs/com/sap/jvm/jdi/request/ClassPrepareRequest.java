/*
 * Stands in for the JDK's com.sun.jdi.request.ClassPrepareRequest (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi.request;

import com.sap.jvm.jdi.ReferenceType;

public interface ClassPrepareRequest extends EventRequest {
    void addClassFilter(ReferenceType refType);

    void addClassFilter(String classPattern);
}
