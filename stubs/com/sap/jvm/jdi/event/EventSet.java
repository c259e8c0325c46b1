/*
 * Stands in for the JDK's com.sun.jdi.event.EventSet (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Mirror;

import java.util.Set;

public interface EventSet extends Mirror, Set<Event> {
    int suspendPolicy();

    void resume();
}
