/*
 * Wraps a fixed int value. It prints the value in decimal and parses user text with
 * Integer.parseInt into an int value handle. Its declared type is "int".
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

/**
 * A 32-bit integer.
 */
public final class IntVariable extends PrimitiveVariable {
    
    private final int value;
 
    /**
     * Creates a new immutable int variable with the given information.
     * 
     * @param name the name of the variable
     * @param value the int value of the variable
     * @param isStatic true if the variable is static
     * @param isFinal true if the variable is final
     */
    public IntVariable(final String name, final int value, final boolean isStatic, final boolean isFinal, final VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
        
        this.value = value;
    }

    /** 
     * @see Variable#getValue()
     */
    public String getValue() {
        // Printed as signed decimal with no grouping separators.
        return Integer.toString(value);
    }

    /**
     * @see PrimitiveVariable#parse(Mirror, String)
     */
    public ValueHandle parse(final Mirror mirror, final String string) {
        // Only decimal text in the int range is accepted. For example, "2147483648" or "0x10"
        // makes Integer.parseInt throw NumberFormatException.
        return ValueFactory.create(Integer.parseInt(string));
    }

    /** 
     * @see PrimitiveVariable#getDeclaredTypeName()
     */
    public String getDeclaredTypeName() {
        return int.class.getName();
    }
    
}
