/*
 * Handle for one stack frame of a thread snapshot. The constructor only keeps the frame and reads
 * its location, since it runs while the owning ThreadHandleImpl is still being built; toString and
 * equalsLocation work on that location (class, method and bytecode index). getVariables and
 * setVariable read and write this and the visible local variables of the frame.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.InvalidStackFrameException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.LocalVariable;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Mirror;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.tools.jdi.StackTracker;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation of the {@link FrameHandle}.
 */
public class FrameHandleImpl implements FrameHandle {

    private final ThreadHandleImpl thread;

    /** Renewed by frame() once a method run in the thread has invalidated it */
    private StackFrame frame;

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

    /**
     * @return {@code this} unless the method is static, then the local variables visible at the
     *         frame's location; without variable information only {@code this}; in the top frame
     *         after a step over with return values on, then what the calls it passed returned, as
     *         {@code <name() returned>}
     */
    @Override
    public VariableHandle[] getVariables() {
        final List<VariableHandle> result = new ArrayList<>();
        final ObjectReference thisObject = frame().thisObject();
        if (thisObject != null) {
            final String type = thisObject.referenceType().name();
            result.add(new VariableHandleImpl("this", ValueHelper.convert(thisObject), type));
        }
        try {
            final List<LocalVariable> variables = frame().visibleVariables();
            final Map<LocalVariable, Value> values = frame().getValues(variables);
            for (LocalVariable variable : variables) {
                result.add(new VariableHandleImpl(variable.name(), ValueHelper.convert(values.get(variable)),
                        variable.typeName()));
            }
        } catch (AbsentInformationException e) {
            // compiled without -g: no names of locals
        }
        final StackTracker tracker = this.thread.getStackTracker(this);
        if (tracker != null && this.thread.getThreadManager().getDebugger().includeReturnValues()) {
            for (Map.Entry<Integer, Value> returned : tracker.getValues().entrySet()) {
                final String[] call = tracker.getCall(returned.getKey());
                result.add(new VariableHandleImpl("<" + call[0] + "() returned>", ValueHelper.convert(returned.getValue()),
                        call[1]));
            }
        }
        return result.toArray(new VariableHandle[result.size()]);
    }

    @Override
    public Mirror getMirror() {
        return frame();
    }

    /**
     * @throws IllegalArgumentException if no local variable of that name is visible
     */
    @Override
    public void setVariable(final String name, final ValueHandle value, final boolean throwException) {
        LocalVariable variable;
        try {
            variable = frame().visibleVariableByName(name);
        } catch (AbsentInformationException e) {
            variable = null;
        }
        if (variable == null) {
            throw new IllegalArgumentException("No local variable " + name + " in " + this);
        }
        try {
            frame().setValue(variable, ValueHelper.convert(this.frame.virtualMachine(), value));
        } catch (InvalidTypeException e) {
            if (throwException) {
                final String valueType = value == null ? "java.lang.Object" : value.getTypeName();
                throw new AssignmentException(variable.typeName(), valueType, e);
            }
            Trace.get("com.sap.jvm.debugging.core.types", this.frame.virtualMachine().getTraceContext())
                    .debug(e, () -> "Invalid type while setting variable '" + name + "'");
        } catch (ClassNotLoadedException e) {
            Trace.get("com.sap.jvm.debugging.core.types", this.frame.virtualMachine().getTraceContext())
                    .debug(e, () -> "Class not loaded while setting variable '" + name + "'");
        }
    }

    /**
     * The JDI frame, fetched again by its index in the thread if a method run in the thread (such
     * as toString) has invalidated it.
     */
    private StackFrame frame() {
        try {
            this.frame.location();
        } catch (InvalidStackFrameException e) {
            final FrameHandle[] frames = this.thread.getFrames();
            final int top = ThreadHandleImpl.MAX_TOP_STACK_FRAME_NR;
            int index = Arrays.asList(frames).indexOf(this);
            if (index < 0) {
                throw e;
            } else if (index > top) {
                // a bottom frame of a cut stack
                index += ((OmittingFrameHandleImpl) frames[top]).getOmittedCount() - 1;
            }
            try {
                this.frame = this.thread.getReference().frame(index);
            } catch (IncompatibleThreadStateException e2) {
                throw e;
            }
        }
        return this.frame;
    }

    @Override
    public ThreadHandle getThreadHandle() {
        return this.thread;
    }

    @Override
    public VariableHandle evaluateExpression(final String expression, final boolean throwException) {
        final int index;
        try {
            index = this.thread.getReference().frames().indexOf(frame());
        } catch (IncompatibleThreadStateException e) {
            throw new IllegalStateException("Thread " + this.thread.getName() + " is not suspended", e);
        }
        return ObjectHandleImpl.evaluate(this.thread, index, expression, null, throwException);
    }

    /** @return the source line of the frame's location, -1 if unknown */
    public int getLineNumber() {
        return this.location.lineNumber();
    }

    /** @return the class that declares the frame's method */
    public ReferenceType getDeclaringType() {
        return this.location.declaringType();
    }

    @Override
    public String toString() {
        // e.g. "a.b.C.run(I)V line 12, bci 5"
        return this.location.declaringType().name() + "." + this.location.method().name()
                + this.location.method().signature() + " line " + this.location.lineNumber() + ", bci " + getBci();
    }

}
