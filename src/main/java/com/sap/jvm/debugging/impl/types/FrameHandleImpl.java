/*
 * Handle for one stack frame of a thread snapshot. The constructor only keeps the frame and reads
 * its location, since it runs while the owning ThreadHandleImpl is still being built; toString and
 * equalsLocation work on that location (class, method and bytecode index).
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Mirror;
import com.sap.jvm.jdi.StackFrame;

/**
 * This is an implementation of the {@link FrameHandle}.
 */
public class FrameHandleImpl implements FrameHandle {

    private final ThreadHandleImpl thread;

    private final StackFrame frame;

    private final Location location;

    private final MethodHandleImpl method;

    public FrameHandleImpl(final ThreadHandleImpl thread, final StackFrame frame) {
        this.thread = thread;
        this.frame = frame;
        this.location = frame.location();
        this.method = new MethodHandleImpl(this.location.method());
    }

    public MethodHandle getMethodHandle() {
        return this.method;
    }

    @Override
    public int getBci() {
        return (int) this.location.codeIndex();
    }

    /**
     * Checks whether both frames stand at the same class, method and bytecode index.
     */
    public boolean equalsLocation(final FrameHandleImpl other) {
        return this.location.equals(other.location);
    }

    @Override
    public VariableHandle[] getVariables() {
        throw new UnsupportedOperationException(
                "Variables, watch and hover expressions, logical structures, detail formatters");
    }

    @Override
    public Mirror getMirror() {
        return this.frame;
    }

    @Override
    public void setVariable(final String name, final ValueHandle value, final boolean throwException) {
        throw new UnsupportedOperationException(
                "Variables, watch and hover expressions, logical structures, detail formatters");
    }

    @Override
    public ThreadHandle getThreadHandle() {
        return this.thread;
    }

    @Override
    public VariableHandle evaluateExpression(final String expression, final boolean throwException) {
        throw new UnsupportedOperationException(
                "Variables, watch and hover expressions, logical structures, detail formatters");
    }

    @Override
    public String toString() {
        // e.g. "a.b.C.run(I)V line 12, bci 5"
        return this.location.declaringType().name() + "." + this.location.method().name()
                + this.location.method().signature() + " line " + this.location.lineNumber() + ", bci " + getBci();
    }

}
