/*
 * Stands in for the JDK's com.sun.jdi.InvalidTypeException (module jdk.jdi); VirtualMachineFactory
 * turns the JDK exception into this one.
 */
package com.sap.jvm.jdi;

public class InvalidTypeException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidTypeException(String message) {
        super(message);
    }
}
