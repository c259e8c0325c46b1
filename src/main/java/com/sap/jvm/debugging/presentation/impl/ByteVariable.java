/*
 * Wraps a fixed byte value. It prints the value in decimal and parses user text with
 * Byte.parseByte into a byte value handle. Its declared type is "byte".
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

/**
 * An 8-bit integer.
 */
public final class ByteVariable extends PrimitiveVariable {
    
    private final byte value;
 
    /**
     * Creates a new immutable byte variable with the given information.
     * 
     * @param name the name of the variable
     * @param value the value of the variable
     * @param isStatic true if the variable is static
     * @param isFinal true if the variable is final
     */
    public ByteVariable(final String name, final byte value, final boolean isStatic, final boolean isFinal, final VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
        
        this.value = value;
    }

    /** 
     * @see Variable#getValue()
     */
    public String getValue() {
        // Printed as signed decimal, from -128 to 127.
        return Byte.toString(value);
    }

    /**
     * @see PrimitiveVariable#parse(Mirror, String)
     */
    public ValueHandle parse(final Mirror mirror, final String string) {
        // Text outside -128..127, or text that is not a decimal number, makes Byte.parseByte throw
        // NumberFormatException.
        return ValueFactory.create(Byte.parseByte(string));
    }
    
    /** 
     * @see PrimitiveVariable#getDeclaredTypeName()
     */
    public String getDeclaredTypeName() {
        return byte.class.getName();
    }

}
