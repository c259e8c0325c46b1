/*
 * Stands in for the JDK's com.sun.jdi.InterfaceType (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

import java.util.List;

public interface InterfaceType extends ReferenceType {
    List<InterfaceType> superinterfaces();

    Value invokeMethod(ThreadReference thread, Method method, List<? extends Value> arguments, int options)
            throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, InvocationException;
}
