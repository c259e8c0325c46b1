/*
 * Stands in for the JDK's com.sun.jdi.IncompatibleThreadStateException (module jdk.jdi);
 * VirtualMachineFactory turns the JDK exception into this one.
 */
package com.sap.jvm.jdi;

public class IncompatibleThreadStateException extends Exception {
    private static final long serialVersionUID = 1L;

    public IncompatibleThreadStateException(String message) {
        super(message);
    }
}
