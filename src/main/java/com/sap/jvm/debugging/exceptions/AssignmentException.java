/*
 * Thrown when a value cannot be assigned to a field or variable because its type does not fit.
 */
package com.sap.jvm.debugging.exceptions;

import com.sap.jvm.jdi.InvalidTypeException;

public class AssignmentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param targetTypeName the type of the field or variable assigned to
     * @param valueTypeName the type of the value, java.lang.Object for null
     * @param cause the type error reported by the debuggee
     */
    public AssignmentException(final String targetTypeName, final String valueTypeName,
            final InvalidTypeException cause) {
        super("Cannot assign a value of type " + valueTypeName + " to type " + targetTypeName, cause);
    }
}
