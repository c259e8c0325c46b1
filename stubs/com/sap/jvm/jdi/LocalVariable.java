/*
 * Stands in for the JDK's com.sun.jdi.LocalVariable (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

public interface LocalVariable extends Mirror, Comparable<LocalVariable> {
    String name();

    String typeName();

    Type type() throws ClassNotLoadedException;

    String signature();

    String genericSignature();

    boolean isVisible(StackFrame frame);

    boolean isArgument();
}
