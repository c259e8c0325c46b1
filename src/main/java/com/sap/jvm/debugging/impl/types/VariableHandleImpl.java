/*
 * Immutable named value: a local variable or the result of an expression.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

public final class VariableHandleImpl implements VariableHandle {

    private final String name;

    private final ValueHandle value;

    private final String typeName;

    /**
     * The arguments are stored as given, without checks; the type name is kept apart from the
     * value, so a variable whose value is null still reports its declared type.
     */
    public VariableHandleImpl(final String name, final ValueHandle value, final String typeName) {
        this.name = name;
        this.value = value;
        this.typeName = typeName;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public ValueHandle getValue() {
        return this.value;
    }

    @Override
    public String getTypeName() {
        return this.typeName;
    }

}
