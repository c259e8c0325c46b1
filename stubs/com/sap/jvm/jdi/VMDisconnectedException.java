/*
 * Stands in for the JDK's com.sun.jdi.VMDisconnectedException (module jdk.jdi);
 * VirtualMachineFactory turns the JDK exception into this one.
 */
package com.sap.jvm.jdi;

public class VMDisconnectedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public VMDisconnectedException(String message) {
        super(message);
    }
}
