/*
 * Handle for a field of a class of the debuggee, read and written on a given object.
 */
package com.sap.jvm.debugging.types;

public interface FieldHandle {

    String getName();

    ValueHandle getValue(ObjectHandle object);

    /**
     * Writes the field. A value of the wrong type throws AssignmentException if throwException is
     * set, else it is only traced.
     */
    void setValue(ObjectHandle object, ValueHandle value, boolean throwException);

    boolean isStatic();

    boolean isFinal();

    String getTypeName();

    boolean isPublic();

    boolean isProtected();

    boolean isPackagePrivate();

    boolean isPrivate();

}
