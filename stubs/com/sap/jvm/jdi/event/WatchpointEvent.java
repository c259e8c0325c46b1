/*
 * Stands in for the JDK's com.sun.jdi.event.WatchpointEvent (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.Value;

public interface WatchpointEvent extends LocatableEvent {
    Field field();

    ObjectReference object();

    Value valueCurrent();
}
