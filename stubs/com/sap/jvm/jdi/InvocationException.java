/*
 * Stands in for the JDK's com.sun.jdi.InvocationException (module jdk.jdi): a method invoked in
 * the debuggee threw; VirtualMachineFactory turns the JDK exception into this one.
 */
package com.sap.jvm.jdi;

public class InvocationException extends Exception {
    private static final long serialVersionUID = 1L;

    private final transient ObjectReference exception;

    public InvocationException(ObjectReference exception) {
        super("Exception occurred in target VM");
        this.exception = exception;
    }

    public ObjectReference exception() {
        return exception;
    }
}
