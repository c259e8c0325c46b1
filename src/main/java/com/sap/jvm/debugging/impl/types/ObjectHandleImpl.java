/*
 * Wraps an object reference of the debuggee. Two handles are equal when they mirror the same
 * object; retain and release disable and enable its garbage collection in the debuggee.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.ObjectReference;

import java.util.Map;

/**
 * This is an implementation of the {@link ObjectHandle}.
 */
public class ObjectHandleImpl implements ObjectHandle {

    private final ObjectReference object;

    public ObjectHandleImpl(final ObjectReference object) {
        this.object = object;
    }

    public ObjectReference object() {
        return this.object;
    }

    @Override
    public long getId() {
        return this.object.uniqueID();
    }

    @Override
    public ClassHandle getClassHandle() {
        return new ClassHandleImpl(this.object.referenceType());
    }

    @Override
    public String getTypeName() {
        return this.object.referenceType().name();
    }

    @Override
    public String invokeToString(final ThreadHandle thread, final Map<String, String> detailFormatters) {
        throw new UnsupportedOperationException(
                "Variables, watch and hover expressions, logical structures, detail formatters");
    }

    @Override
    public void retain() {
        this.object.disableCollection();
    }

    @Override
    public void release() {
        this.object.enableCollection();
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof ObjectHandleImpl && this.object.equals(((ObjectHandleImpl) other).object);
    }

    @Override
    public int hashCode() {
        return this.object.hashCode();
    }

}
