/*
 * Stands in for the JDK's com.sun.jdi.TypeComponent (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

public interface TypeComponent extends Mirror, Accessible {
    String name();

    String signature();

    ReferenceType declaringType();

    boolean isStatic();

    boolean isFinal();
}
