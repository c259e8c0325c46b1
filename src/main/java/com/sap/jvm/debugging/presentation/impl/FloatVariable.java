/*
 * Wraps a fixed float value. It prints the value with Float.toString and parses user text with
 * Float.parseFloat into a value handle. Its declared type is the primitive name "float".
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

/**
 * A single-precision 32-bit floating point number.
 */
public final class FloatVariable extends PrimitiveVariable {
    
    private final float value;
 
    /**
     * Creates a new immutable float variable with the given information.
     * 
     * @param name the name of the variable
     * @param value the value of the variable
     * @param isStatic true if the variable is static
     * @param isFinal true if the variable is final
     */
    public FloatVariable(final String name, final float value, final boolean isStatic, final boolean isFinal, final VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
        
        this.value = value;
    }

    /** 
     * @see Variable#getValue()
     */
    public String getValue() {
        // Uses Java's standard float formatting, which prints the shortest digits that identify
        // the float, such as 0.1 rather than a longer double expansion.
        return Float.toString(value);
    }

    /**
     * @see PrimitiveVariable#parse(Mirror, String)
     */
    public ValueHandle parse(final Mirror mirror, final String string) {
        // Text that is not a valid float number makes Float.parseFloat throw
        // NumberFormatException. Values too large for a float parse as Infinity.
        return ValueFactory.create(Float.parseFloat(string));
    }

    /** 
     * @see PrimitiveVariable#getDeclaredTypeName()
     */
    public String getDeclaredTypeName() {
        return float.class.getName();
    }
    
}
