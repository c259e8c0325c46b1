/*
 * Stands in for the JDK's com.sun.jdi.ClassNotLoadedException (module jdk.jdi);
 * VirtualMachineFactory turns the JDK exception into this one.
 */
package com.sap.jvm.jdi;

public class ClassNotLoadedException extends Exception {
    private static final long serialVersionUID = 1L;

    public ClassNotLoadedException(String message) {
        super(message);
    }
}
