/*
 * Stands in for the JDK's com.sun.jdi.ReferenceType (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

import java.util.List;
import java.util.Map;

public interface ReferenceType extends Type, Comparable<ReferenceType>, Accessible {
    String name();

    String genericSignature();

    ClassLoaderReference classLoader();

    String sourceName() throws AbsentInformationException;

    boolean isStatic();

    boolean isAbstract();

    boolean isFinal();

    boolean isPrepared();

    boolean isVerified();

    boolean isInitialized();

    List<Field> fields();

    List<Field> visibleFields();

    List<Field> allFields();

    Field fieldByName(String fieldName);

    List<Method> methods();

    List<Method> visibleMethods();

    List<Method> allMethods();

    List<Method> methodsByName(String name);

    List<Method> methodsByName(String name, String signature);

    List<ReferenceType> nestedTypes();

    Value getValue(Field field);

    Map<Field, Value> getValues(List<? extends Field> fields);

    ClassObjectReference classObject();

    List<Location> allLineLocations() throws AbsentInformationException;

    List<Location> locationsOfLine(int lineNumber) throws AbsentInformationException;

    List<ObjectReference> instances(long maxInstances);

    int majorVersion();

    int minorVersion();

    int constantPoolCount();

    byte[] constantPool();
}
