/*
 * Stands in for the JDK's com.sun.jdi.ObjectReference (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

import java.util.List;

public interface ObjectReference extends Value {
    int INVOKE_SINGLE_THREADED = 0x1;

    ReferenceType referenceType();

    Value getValue(Field field);

    void setValue(Field field, Value value) throws InvalidTypeException, ClassNotLoadedException;

    Value invokeMethod(ThreadReference thread, Method method, List<? extends Value> arguments, int options)
            throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, InvocationException;

    void disableCollection();

    void enableCollection();

    long uniqueID();
}
