/*
 * Stands in for the JDK's com.sun.jdi.ObjectCollectedException (module jdk.jdi);
 * VirtualMachineFactory turns the JDK exception into this one.
 */
package com.sap.jvm.jdi;

public class ObjectCollectedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ObjectCollectedException() {
    }

    public ObjectCollectedException(String message) {
        super(message);
    }
}
