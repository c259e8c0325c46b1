/*
 * Stands in for the JDK's com.sun.jdi.event.EventIterator (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi.event;

import java.util.Iterator;

public interface EventIterator extends Iterator<Event> {
    Event nextEvent();
}
