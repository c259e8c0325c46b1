/*
 * Presents a void result as a primitive variable whose value text and type name are both "void".
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class VoidVariable extends PrimitiveVariable {

    public VoidVariable(String name, boolean isStatic, boolean isFinal, VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
    }

    @Override
    public String getValue() {
        return "void";
    }

    @Override
    public ValueHandle parse(Mirror mirror, String value) {
        // There is no void value to parse, so editing always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDeclaredTypeName() {
        return Void.TYPE.getName();
    }

}
