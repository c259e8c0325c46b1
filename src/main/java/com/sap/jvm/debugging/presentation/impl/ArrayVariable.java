/*
 * Presents an array as a variable whose fields are its elements; each element is converted to its
 * own variable on demand with the name "[i]". A null array stands for a synthetic variable with a
 * generated id, no fields and the value "null". The static stride calculation scales the grouping
 * of large index ranges in steps of 100, the same value as SYNTHETIC_ARRAY_THRESHOLD.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ArrayHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

import java.util.Map;

/**
 * A Array consists of multiple entries all with the same type.
 */
public final class ArrayVariable extends AbstractVariable {
    
    /**
     * Arrays with more than 100 entries are split into subsets with a maximum of 100 entries.
     */
    public static final int SYNTHETIC_ARRAY_THRESHOLD = 100;
    
    private final ArrayHandle array;
    private final long id;
    private final String typeName;
    
    /**
     * Creates a new array variable with the given array and name.
     * 
     * @param name the name of the array variable
     * @param typeName the declared type name of the array
     * @param array the array itself, can be null
     * @param isStatic true if the field is static
     */
    public ArrayVariable(final String name, final String typeName, final ArrayHandle array, 
        final boolean isStatic, final boolean isFinal, final VisibilityType visibility) 
    {
        super(name, isStatic, isFinal, visibility);
        
        this.array = array;
        // A real array keeps its own id. A null array takes the next value of the shared counter;
        // for example, if the counter is at 7, this variable gets 7 and the counter becomes 8.
        id = array == null ? uniqueIdentifier++ : array.getId();
        this.typeName = typeName;
    }

    /**
     * Returns the id of the array variable. If the array variable is synthetic, then an arbitrary id will be generated.
     */
    public long getObjectId() {
        return id;
    }
    
    /** 
     * @see Variable#mayHaveFields()
     */
    public boolean mayHaveFields() {
        // Empty and null arrays are reported as having no children.
        return array != null && array.getLength() > 0;
    }

    /** 
     * @see com.sap.jvm.debugging.presentation.Variable#hasStaticFields()
     */
    public boolean hasStaticFields() {
        return false;
    }

    /** 
     * @see com.sap.jvm.debugging.presentation.Variable#hasInstanceFields()
     */
    public boolean hasInstanceFields() {
        return mayHaveFields();
    }

    /** 
     * @see com.sap.jvm.debugging.presentation.Variable#hasConstantFields()
     */
    public boolean hasConstantFields() {
        return false;
    }

    /** 
     * @see Variable#getFieldCount()
     */
    public int getFieldCount() {
        return array == null ? 0 : array.getLength();
    }
    
    /** 
     * @see Variable#getField(int)
     */
    public Variable getField(final int index) {
        // A new element variable is built on every call. The array must be non-null, and the index
        // range check is left to the array handle.
        return VariableHelper.convert("[" + index + "]", array.getValue(index), array.getComponentTypeName(), 
            false, false, VisibilityType.PACKAGE_PRIVATE);
    }

    /** 
     * Sets the array element at the given index.
     */
    public void setField(final int index, final ValueHandle value, final boolean throwException) {
        // The element write is delegated to the array handle, along with the throwException flag.
        array.setValue(index, value, throwException);
    }

    /** 
     * @see com.sap.jvm.debugging.presentation.Variable#isSynthetic()
     */
    public boolean isSynthetic() {
        return array == null;
    }

    /** 
     * @see Variable#getValue()
     */
    public String getValue() {
        if (array == null) {
            return "null";
        }
    
        final String type = array.getClassHandle().getDisplayName();
        
        // add the length
        int bracket = type.indexOf(']');
        // Assumes the display name contains a ']'. indexOf would return -1 otherwise, and
        // substring would then fail.
        assert bracket >= 0 && bracket < type.length(); 
        // The length is inserted before the first ']'. For example, a display name int[][] with
        // length 5 and id 42 gives "int[5][] (id=42)".
        return type.substring(0, bracket) + array.getLength() + type.substring(bracket) + " (id=" + array.getId() + ")";
    }


    /** 
     * @see Variable#parse(Mirror, String)
     */
    public ValueHandle parse(final Mirror mirror, final String string) {
        // Arrays cannot be entered as text.
        throw new UnsupportedOperationException();
    }
    
    /**
     * @see Variable#toStringEquivalent(ThreadHandle, Map)
     */
    public String toStringEquivalent(final ThreadHandle thread, final Map<String, String> detailFormatters) {
        if (array == null) {
            return "null";
        }

        final StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        
        // Each element is rendered recursively through its own variable, so nested arrays appear
        // as nested brackets.
        final int count = getFieldCount();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            
            buffer.append(getField(i).toStringEquivalent(thread, detailFormatters));
            
            // Output is capped at 1000 characters followed by "...". A truncated result has no
            // closing ']'.
            if (buffer.length() >= 1000) {
                buffer.setLength(1000);
                buffer.append("...");
                return buffer.toString();
            }
        }
        
        buffer.append(']');
        return buffer.toString();
    }
    
    /**
     * Calculates the distance that each child represents out of the specified range.
     * 
     * @param low the base of the range
     * @param high the end (base + length) of the range
     * 
     * @return the distance between two children
     */
    public static int calculateChildStride(final int low, final int high) {
        assert low < high;
        
        // Each pass divides the range size by 100 and multiplies the stride by 100 until at most
        // 100 children remain. For example, 0..25000 gives 25000 → 250 (stride 100) → 2 (stride
        // 10000), so the result is 10000. A range of 100 gives stride 1, and a range of 101 gives
        // stride 100.
        int children = high - low;
        int stride = 1;
        
        while (children > SYNTHETIC_ARRAY_THRESHOLD) {
            children = children / SYNTHETIC_ARRAY_THRESHOLD;
            stride = stride * SYNTHETIC_ARRAY_THRESHOLD;
        }
        
        return stride;
    }

    /** 
     * @see Variable#getDeclaredTypeName()
     */
    public String getDeclaredTypeName() {
        return typeName;
    }
    
    /** 
     * @see Variable#getConcreteTypeName()
     */
    public String getConcreteTypeName() {
        // Reads the runtime type from the array, so it needs a non-null array, unlike
        // getDeclaredTypeName.
        return array == null ? typeName : array.getTypeName();
    }
    
    /**
     * @see com.sap.jvm.debugging.presentation.Variable#release()
     */
    public void release() {
        // A null array holds nothing to release.
        if (array != null) {
            array.release();
        }
    }
    
}
