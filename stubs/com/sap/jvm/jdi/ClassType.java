/*
 * Stands in for the JDK's com.sun.jdi.ClassType (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

import java.util.List;

public interface ClassType extends ReferenceType {
    int INVOKE_SINGLE_THREADED = 0x1;

    ClassType superclass();

    List<InterfaceType> interfaces();

    List<InterfaceType> allInterfaces();

    List<ClassType> subclasses();

    boolean isEnum();

    void setValue(Field field, Value value) throws InvalidTypeException, ClassNotLoadedException;

    Value invokeMethod(ThreadReference thread, Method method, List<? extends Value> arguments, int options)
            throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, InvocationException;

    ObjectReference newInstance(ThreadReference thread, Method method, List<? extends Value> arguments, int options)
            throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, InvocationException;

    Method concreteMethodByName(String name, String signature);
}
