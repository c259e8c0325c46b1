/*
 * Stands in for the JDK's com.sun.jdi.event.EventQueue (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Mirror;

public interface EventQueue extends Mirror {
    EventSet remove() throws InterruptedException;

    EventSet remove(long timeout) throws InterruptedException;
}
