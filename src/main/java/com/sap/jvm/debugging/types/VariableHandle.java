/*
 * A named value: a local variable of a frame or the result of an expression.
 */
package com.sap.jvm.debugging.types;

public interface VariableHandle {

    String getName();

    /**
     * @return the value, null for a null reference
     */
    ValueHandle getValue();

    String getTypeName();

}
