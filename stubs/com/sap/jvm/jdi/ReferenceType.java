/*
 * Stands in for the JDK's com.sun.jdi.ReferenceType (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

import java.util.List;

public interface ReferenceType extends Type, Accessible {
    ClassLoaderReference classLoader();

    boolean isPrepared();

    List<Field> allFields();

    Field fieldByName(String fieldName);

    List<Method> methods();

    List<Method> visibleMethods();

    List<Method> methodsByName(String name);

    List<Method> methodsByName(String name, String signature);

    Value getValue(Field field);

    ClassObjectReference classObject();

    List<Location> locationsOfLine(int lineNumber) throws AbsentInformationException;

    int constantPoolCount();

    byte[] constantPool();
}
