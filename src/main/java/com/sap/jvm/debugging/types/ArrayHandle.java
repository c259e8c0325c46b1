/*
 * Handle for an array of the debuggee; elements are read and written by index.
 */
package com.sap.jvm.debugging.types;

public interface ArrayHandle extends ObjectHandle {

    int getLength();

    ValueHandle getValue(int index);

    /**
     * Writes an element. A value of the wrong type throws AssignmentException if throwException is
     * set, else it is only traced.
     */
    void setValue(int index, ValueHandle value, boolean throwException);

    String getComponentTypeName();

}
