/*
 * A node of a variable tree: a named value with its type names, its children (fields, array
 * elements or slices of large arrays) and its text forms.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

import java.util.Map;

public interface Variable {

    String getName();

    /**
     * @return the id of the object shown, or a generated id for primitives, null and slices
     */
    long getObjectId();

    boolean isStatic();

    boolean isFinal();

    /**
     * @return true unless the variable shows a real object or array
     */
    boolean isSynthetic();

    /**
     * @return true if a new value can be typed in as text
     */
    boolean isDirectlySettable();

    VisibilityType getVisibility();

    boolean mayHaveFields();

    boolean hasStaticFields();

    boolean hasInstanceFields();

    boolean hasConstantFields();

    int getFieldCount();

    Variable getField(int index);

    /**
     * @return the text shown as the value
     */
    String getValue();

    /**
     * Parses text typed in as a new value.
     *
     * @param mirror a mirror of the debuggee the value is for
     * @throws UnsupportedOperationException if this kind of variable cannot be typed in
     */
    ValueHandle parse(Mirror mirror, String value);

    /**
     * @return the detail text, e.g. the result of toString run in the given thread
     */
    String toStringEquivalent(ThreadHandle thread, Map<String, String> detailFormatters);

    String getDeclaredTypeName();

    String getConcreteTypeName();

    /**
     * Releases the handle behind this variable.
     */
    void release();

}
