/*
 * Wraps a fixed double value. It prints the value with Double.toString and parses user text with
 * Double.parseDouble into a value handle. Its declared type is the primitive name "double".
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

/**
 * A double-precision 64-bit floating point number.
 */
public final class DoubleVariable extends PrimitiveVariable {
    
    private final double value;
 
    /**
     * Creates a new immutable double variable with the given information.
     * 
     * @param name the name of the variable
     * @param value the value of the variable
     * @param isStatic true if the variable is static
     * @param isFinal true if the variable is final
     */
    public DoubleVariable(final String name, final double value, final boolean isStatic, final boolean isFinal, final VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
        
        this.value = value;
    }

    /** 
     * @see Variable#getValue()
     */
    public String getValue() {
        // Uses Java's standard formatting, so large or small magnitudes come out in exponent form,
        // such as 1.0E10, and special values come out as NaN or Infinity.
        return Double.toString(value);
    }

    /**
     * @see PrimitiveVariable#parse(Mirror, String)
     */
    public ValueHandle parse(final Mirror mirror, final String string) {
        // Accepts the forms Double.parseDouble accepts, such as "NaN" and "1e3"; other text makes
        // it throw NumberFormatException.
        return ValueFactory.create(Double.parseDouble(string));
    }
    
    /** 
     * @see PrimitiveVariable#getDeclaredTypeName()
     */
    public String getDeclaredTypeName() {
        return double.class.getName();
    }

}
