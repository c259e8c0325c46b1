/*
 * Stands in for the JDK's com.sun.jdi.ArrayReference (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

public interface ArrayReference extends ObjectReference {
    int length();

    Value getValue(int index);

    void setValue(int index, Value value) throws InvalidTypeException, ClassNotLoadedException;
}
