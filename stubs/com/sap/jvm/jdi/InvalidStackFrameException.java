/*
 * Stands in for the JDK's com.sun.jdi.InvalidStackFrameException (module jdk.jdi);
 * VirtualMachineFactory turns the JDK exception into this one.
 */
package com.sap.jvm.jdi;

public class InvalidStackFrameException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidStackFrameException(String message) {
        super(message);
    }
}
