/*
 * Primitive value handle for the void type; its type name is the Java name of void.class.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.VoidHandle;

/**
 * This is an implementation of the {@link VoidHandle} interface.
 */
public final class VoidHandleImpl extends AbstractPrimitiveValueHandle implements VoidHandle {
    @Override
    public String getTypeName() {
        return void.class.getName();
    }
}
