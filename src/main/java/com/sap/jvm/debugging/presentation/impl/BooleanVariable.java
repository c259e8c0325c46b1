/*
 * Wraps a boolean value fixed at construction. It shows the value as "true" or "false" and turns
 * user text back into a boolean value handle. Its declared type is the primitive name "boolean".
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

/**
 * A boolean (true/ false) variable.
 */
public final class BooleanVariable extends PrimitiveVariable {
    
    private final boolean value;
 
    /**
     * Creates a new immutable boolean variable with the given information.
     * 
     * @param name the name of the variable
     * @param value the boolean value of the variable
     * @param isStatic true if the variable is static
     * @param isFinal true if the variable is final
     */
    public BooleanVariable(final String name, final boolean value, final boolean isStatic, final boolean isFinal, final VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
        
        this.value = value;
    }

    /** 
     * @see Variable#getValue()
     */
    public String getValue() {
        // Always yields "true" or "false".
        return Boolean.toString(value);
    }

    /**
     * @see PrimitiveVariable#parse(Mirror, String)
     */
    public ValueHandle parse(final Mirror mirror, final String string) {
        // Boolean.parseBoolean never throws: only "true", in any case, gives true, and any other
        // text, including null, gives false.
        return ValueFactory.create(Boolean.parseBoolean(string));
    }

    /** 
     * @see PrimitiveVariable#getDeclaredTypeName()
     */
    public String getDeclaredTypeName() {
        return boolean.class.getName();
    }
    
}
