/*
 * Presents a long value from the debugged program as a variable: it shows the value as decimal
 * text, parses edited text into a new value handle, and names the primitive type "long".
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class LongVariable extends PrimitiveVariable {

    private final long value;

    public LongVariable(String name, long value, boolean isStatic, boolean isFinal, VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
        this.value = value;
    }

    @Override
    public String getValue() {
        return Long.toString(value);
    }

    @Override
    public ValueHandle parse(Mirror mirror, String value) {
        // Long.parseLong throws NumberFormatException for non-decimal or out-of-range text, such
        // as "12a" or "9223372036854775808"; the mirror is not used.
        return ValueFactory.create(Long.parseLong(value));
    }

    @Override
    public String getDeclaredTypeName() {
        return Long.TYPE.getName();
    }

}
