/*
 * Stands in for the JDK's com.sun.jdi.Method (module jdk.jdi): same name and signatures, holding
 * the members the debugger uses, plus the extensions marked below. VirtualMachineFactory hands
 * every call on to the JDK type.
 */
package com.sap.jvm.jdi;

import java.util.List;

public interface Method extends TypeComponent, Locatable {
    List<String> argumentTypeNames();

    boolean isAbstract();

    boolean isSynchronized();

    boolean isNative();

    boolean isVarArgs();

    List<Location> allLineLocations() throws AbsentInformationException;

    List<Location> locationsOfLine(int lineNumber) throws AbsentInformationException;

    Location locationOfCodeIndex(long codeIndex);

    byte[] bytecodes();

    /** Extension: four ints per handler: start pc, end pc, handler pc, catch-type pool index (0 = any). */
    int[] getRawExceptionTable();

    /** Extension: five objects per variable: Integer start pc, Integer length, Integer slot, name, type. */
    Object[] getRawVariableTable();
}
