/*
 * Shared base for variables that hold a primitive value. These variables never have fields, and
 * their string form is just their value. Their runtime type equals their declared type, and they
 * hold no handle that needs releasing. Subclasses provide only the value text, parsing and type
 * name.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.util.Map;

public abstract class PrimitiveVariable extends AbstractVariable {

    private final long id;
    
    public PrimitiveVariable(String name, boolean isStatic, boolean isFinal, VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
        // A primitive has no identity in the debuggee, so each instance takes a new counter value.
        // Two variables with equal values therefore still get different ids.
        this.id = uniqueIdentifier++;
    }

    @Override
    public long getObjectId() {
        return id;
    }

    @Override
    public boolean mayHaveFields() {
        return false;
    }

    @Override
    public boolean hasStaticFields() {
        return false;
    }

    @Override
    public boolean hasInstanceFields() {
        return false;
    }

    @Override
    public boolean hasConstantFields() {
        return false;
    }

    @Override
    public int getFieldCount() {
        return 0;
    }

    @Override
    public Variable getField(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toStringEquivalent(ThreadHandle thread, Map<String, String> detailFormatters) {
        return getValue();
    }

    @Override
    public boolean isDirectlySettable() {
        // Only a final variable refuses a direct edit.
        return !isFinal();
    }

    @Override
    public void release() {
    }

    @Override
    public String getConcreteTypeName() {
        // A primitive cannot be a subtype, so the declared type is also the concrete type.
        return getDeclaredTypeName();
    }

}
