/*
 * Handle for the method of a stack frame; it serves return-value tracking.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.jdi.Method;

public final class MethodHandleImpl implements MethodHandle {

    private final Method method;

    public MethodHandleImpl(final Method method) {
        this.method = method;
    }

    @Override
    public TrackingStackCreator getTrackingStackCreator() {
        throw new UnsupportedOperationException("Return values as variables");
    }

    @Override
    public int[] getBcisOnSameLine(final int bci) {
        throw new UnsupportedOperationException("Return values as variables");
    }

    @Override
    public long getMethodId() {
        throw new UnsupportedOperationException("Return values as variables");
    }

}
