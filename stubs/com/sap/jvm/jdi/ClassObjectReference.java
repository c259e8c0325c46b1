/*
 * Stands in for the JDK's com.sun.jdi.ClassObjectReference (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi;

public interface ClassObjectReference extends ObjectReference {
}
