/*
 * Stands in for the VM monitor's exception for a VM that does not exist (any more) or cannot do
 * what was asked.
 */
package com.sap.jvm.monitor.vm;

public class InvalidVmException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidVmException(String message) {
        super(message);
    }
}
