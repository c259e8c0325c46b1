/*
 * Stands in for the JDK's com.sun.jdi.AbsentInformationException (module jdk.jdi);
 * VirtualMachineFactory turns the JDK exception into this one.
 */
package com.sap.jvm.jdi;

public class AbsentInformationException extends Exception {
    private static final long serialVersionUID = 1L;

    public AbsentInformationException(String message) {
        super(message);
    }
}
