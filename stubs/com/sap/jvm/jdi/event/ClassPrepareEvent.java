/*
 * Stands in for the JDK's com.sun.jdi.event.ClassPrepareEvent (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.ReferenceType;

public interface ClassPrepareEvent extends Event {
    ReferenceType referenceType();
}
