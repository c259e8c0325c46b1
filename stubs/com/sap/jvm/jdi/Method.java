/*
 * Stands in for the JDK's com.sun.jdi.Method (module jdk.jdi): same name and signatures, holding
 * the members the debugger uses, plus the extensions marked below. VirtualMachineFactory hands
 * every call on to the JDK type.
 */
package com.sap.jvm.jdi;

import java.util.List;

public interface Method extends TypeComponent, Locatable, Comparable<Method> {
    String returnTypeName();

    Type returnType() throws ClassNotLoadedException;

    List<String> argumentTypeNames();

    List<Type> argumentTypes() throws ClassNotLoadedException;

    boolean isAbstract();

    boolean isSynchronized();

    boolean isNative();

    boolean isVarArgs();

    boolean isBridge();

    boolean isConstructor();

    boolean isStaticInitializer();

    boolean isObsolete();

    List<Location> allLineLocations() throws AbsentInformationException;

    List<Location> locationsOfLine(int lineNumber) throws AbsentInformationException;

    Location locationOfCodeIndex(long codeIndex);

    List<LocalVariable> variables() throws AbsentInformationException;

    List<LocalVariable> variablesByName(String name) throws AbsentInformationException;

    List<LocalVariable> arguments() throws AbsentInformationException;

    byte[] bytecodes();

    Location location();

    /** Extension: four ints per handler: start pc, end pc, handler pc, catch-type pool index (0 = any). */
    int[] getRawExceptionTable();

    /** Extension: five objects per variable: Integer start pc, Integer length, Integer slot, name, type. */
    Object[] getRawVariableTable();
}
