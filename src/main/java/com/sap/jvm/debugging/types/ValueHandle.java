/*
 * A value in the debuggee: a primitive, void, or a reference to an object. Handles to objects keep
 * their object alive between retain and release; primitive handles ignore both calls.
 */
package com.sap.jvm.debugging.types;

public interface ValueHandle {

    /**
     * Keeps the value from being garbage collected in the debuggee until {@link #release()}.
     */
    void retain();

    /**
     * Undoes one {@link #retain()}.
     */
    void release();

    /**
     * @return the Java name of the value's type, e.g. "int" or "java.lang.String"
     */
    String getTypeName();

}
