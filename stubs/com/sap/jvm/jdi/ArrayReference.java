/*
 * Stands in for the JDK's com.sun.jdi.ArrayReference (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

import java.util.List;

public interface ArrayReference extends ObjectReference {
    int length();

    Value getValue(int index);

    List<Value> getValues();

    List<Value> getValues(int index, int length);

    void setValue(int index, Value value) throws InvalidTypeException, ClassNotLoadedException;

    void setValues(List<? extends Value> values) throws InvalidTypeException, ClassNotLoadedException;
}
