/*
 * Handle for an array of the debuggee. Elements are read and written one at a time through
 * ValueHelper; a write of the wrong type is reported like a field write in FieldHandleImpl.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.types.ArrayHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.ArrayReference;
import com.sap.jvm.jdi.ArrayType;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.tracing.Trace;

public final class ArrayHandleImpl extends ObjectHandleImpl implements ArrayHandle {

    /**
     * The same reference passed to super, kept with its array type.
     */
    private final ArrayReference array;

    public ArrayHandleImpl(final ArrayReference array) {
        super(array);
        this.array = array;
    }

    @Override
    public int getLength() {
        return this.array.length();
    }

    @Override
    public ValueHandle getValue(final int index) {
        return ValueHelper.convert(this.array.getValue(index));
    }

    @Override
    public void setValue(final int index, final ValueHandle value, final boolean throwException) {
        try {
            // The handle is turned into a value of this array's virtual machine before the write.
            this.array.setValue(index, ValueHelper.convert(this.array.virtualMachine(), value));
        } catch (InvalidTypeException e) {
            if (throwException) {
                // A null handle has no type name, so the message names java.lang.Object.
                String valueType = value == null ? "java.lang.Object" : value.getTypeName();
                throw new AssignmentException(getComponentTypeName(), valueType, e);
            }
            // Without throwException a type mismatch is only traced at debug level and the call
            // returns normally.
            Trace.get("com.sap.jvm.debugging.core.types", this.array.virtualMachine().getTraceContext())
                    .debug(e, () -> "Invalid type while setting array element " + index);
        } catch (ClassNotLoadedException e) {
            // A class that is not loaded is only traced, even when throwException is true.
            Trace.get("com.sap.jvm.debugging.core.types", this.array.virtualMachine().getTraceContext())
                    .debug(e, () -> "Class not loaded while setting array element " + index);
        }
    }

    @Override
    public String getComponentTypeName() {
        // An array's reference type is an ArrayType, so the cast holds for every handle built on
        // an ArrayReference.
        return ((ArrayType) this.array.referenceType()).componentTypeName();
    }

}
