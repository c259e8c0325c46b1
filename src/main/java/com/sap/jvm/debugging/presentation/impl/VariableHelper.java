/*
 * Turns a value handle into the variable that presents it: primitive handles into the matching
 * primitive variable, void into VoidVariable, arrays into ArrayVariable and other objects into
 * ObjectVariable with their class. A null value becomes a null ArrayVariable when the type name is
 * an array type, else a null ObjectVariable.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ArrayHandle;
import com.sap.jvm.debugging.types.BooleanHandle;
import com.sap.jvm.debugging.types.ByteHandle;
import com.sap.jvm.debugging.types.CharacterHandle;
import com.sap.jvm.debugging.types.DoubleHandle;
import com.sap.jvm.debugging.types.FloatHandle;
import com.sap.jvm.debugging.types.IntegerHandle;
import com.sap.jvm.debugging.types.LongHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ShortHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VoidHandle;

public final class VariableHelper {

    private VariableHelper() {
    }

    /**
     * Creates the variable for a value.
     * 
     * @param name the name of the variable
     * @param value the value, null for a null reference
     * @param typeName the declared type name
     * @param isStatic true if the variable is static
     * @param isFinal true if the variable is final
     * @param visibility the visibility of the variable
     * @return the variable, never null
     */
    public static Variable convert(final String name, final ValueHandle value, final String typeName,
            final boolean isStatic, final boolean isFinal, final VisibilityType visibility) {
        if (value == null) {
            if (typeName.endsWith("]")) {
                return new ArrayVariable(name, typeName, null, isStatic, isFinal, visibility);
            }
            return new ObjectVariable(name, typeName, null, null, isStatic, isFinal, visibility);
        } else if (value instanceof BooleanHandle) {
            return new BooleanVariable(name, ((BooleanHandle) value).get(), isStatic, isFinal, visibility);
        } else if (value instanceof ByteHandle) {
            return new ByteVariable(name, ((ByteHandle) value).get(), isStatic, isFinal, visibility);
        } else if (value instanceof CharacterHandle) {
            return new CharVariable(name, ((CharacterHandle) value).get(), isStatic, isFinal, visibility);
        } else if (value instanceof ShortHandle) {
            return new ShortVariable(name, ((ShortHandle) value).get(), isStatic, isFinal, visibility);
        } else if (value instanceof IntegerHandle) {
            return new IntVariable(name, ((IntegerHandle) value).get(), isStatic, isFinal, visibility);
        } else if (value instanceof LongHandle) {
            return new LongVariable(name, ((LongHandle) value).get(), isStatic, isFinal, visibility);
        } else if (value instanceof FloatHandle) {
            return new FloatVariable(name, ((FloatHandle) value).get(), isStatic, isFinal, visibility);
        } else if (value instanceof DoubleHandle) {
            return new DoubleVariable(name, ((DoubleHandle) value).get(), isStatic, isFinal, visibility);
        } else if (value instanceof VoidHandle) {
            return new VoidVariable(name, isStatic, isFinal, visibility);
        } else if (value instanceof ArrayHandle) {
            // Tested before ObjectHandle, since every array handle is also an object handle.
            return new ArrayVariable(name, typeName, (ArrayHandle) value, isStatic, isFinal, visibility);
        } else if (value instanceof ObjectHandle) {
            final ObjectHandle object = (ObjectHandle) value;
            return new ObjectVariable(name, typeName, object, object.getClassHandle(), isStatic, isFinal, visibility);
        }
        throw new IllegalArgumentException("Unknown value handle: " + value);
    }
}
