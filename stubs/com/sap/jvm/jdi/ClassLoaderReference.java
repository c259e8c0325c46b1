/*
 * Stands in for the JDK's com.sun.jdi.ClassLoaderReference (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi;

public interface ClassLoaderReference extends ObjectReference {
}
