/*
 * Presents a short value from the debugged program as a variable: it shows the value as decimal
 * text, parses edited text into a new value handle, and names the primitive type "short".
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class ShortVariable extends PrimitiveVariable {

    private final short value;

    public ShortVariable(String name, short value, boolean isStatic, boolean isFinal, VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
        this.value = value;
    }

    @Override
    public String getValue() {
        return Short.toString(value);
    }

    @Override
    public ValueHandle parse(Mirror mirror, String value) {
        // Short.parseShort throws NumberFormatException for text outside -32768..32767, such as
        // "40000", or for non-decimal text.
        return ValueFactory.create(Short.parseShort(value));
    }

    @Override
    public String getDeclaredTypeName() {
        return Short.TYPE.getName();
    }

}
