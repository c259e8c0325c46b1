/*
 * Wraps an object reference of the debuggee. Two handles are equal when they mirror the same
 * object; retain and release disable and enable its garbage collection in the debuggee.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.impl.ExpressionEvaluationManager;
import com.sap.jvm.debugging.impl.ExpressionEvaluationManager.EvaluationException;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.VariableHandle;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.InvocationException;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.StringReference;
import com.sap.jvm.jdi.Value;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.locks.Lock;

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

    /**
     * Runs toString() in the given suspended thread, letting no other thread run meanwhile, or the
     * detail formatter of the object's class: the text of its value with this object as this. A
     * failure gives a text in angle brackets.
     */
    @Override
    public String invokeToString(final ThreadHandle thread, final Map<String, String> detailFormatters) {
        final String formatter = detailFormatters == null ? null : detailFormatters.get(getTypeName());
        if (formatter != null) {
            final ThreadHandleImpl t = (ThreadHandleImpl) thread;
            try {
                final Value value = t.getThreadManager().getExpressionManager().evaluate(t.getReference(), 0,
                        formatter, this.object);
                return value instanceof ObjectReference
                        ? new ObjectHandleImpl((ObjectReference) value).invokeToString(thread, null)
                        : String.valueOf(value);
            } catch (final EvaluationException e) {
                return "<error(s) during evaluation: " + e.getMessage() + ">";
            }
        }
        if (this.object instanceof StringReference) {
            return ((StringReference) this.object).value();
        }
        // held as by an evaluation, so that a breakpoint in toString() lets the call return
        final ExpressionEvaluationManager manager = ((ThreadHandleImpl) thread).getThreadManager().getExpressionManager();
        final Lock lock = manager.getEvaluationLock(thread.getId());
        manager.lockEvaluationLock(lock);
        try {
            final ReferenceType objectClass = this.object.virtualMachine().classesByName("java.lang.Object").get(0);
            final Method toString = objectClass.methodsByName("toString", "()Ljava/lang/String;").get(0);
            // not INVOKE_NONVIRTUAL: the object's own toString runs
            final Value result = this.object.invokeMethod(((ThreadHandleImpl) thread).getReference(), toString,
                    Collections.<Value>emptyList(), ObjectReference.INVOKE_SINGLE_THREADED);
            return result == null ? "null" : ((StringReference) result).value();
        } catch (InvocationException e) {
            return "<" + e.exception().referenceType().name() + " in toString()>";
        } catch (IncompatibleThreadStateException | InvalidTypeException | ClassNotLoadedException e) {
            return "<cannot run toString(): " + e + ">";
        } finally {
            manager.unlockEvaluationLock(lock);
        }
    }

    @Override
    public VariableHandle evaluateExpression(final ThreadHandle thread, final String expression,
            final boolean throwException) {
        return evaluate((ThreadHandleImpl) thread, 0, expression, this.object, throwException);
    }

    /**
     * Evaluates an expression in a frame of a suspended thread; an error gives the string value
     * "&lt;error(s) during evaluation: ...&gt;", or an IllegalArgumentException when asked to throw.
     */
    static VariableHandle evaluate(final ThreadHandleImpl thread, final int frameIndex, final String expression,
            final ObjectReference thisObject, final boolean throwException) {
        Value value;
        try {
            value = thread.getThreadManager().getExpressionManager().evaluate(thread.getReference(), frameIndex,
                    expression, thisObject);
        } catch (final EvaluationException e) {
            if (throwException) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            value = thread.getReference().virtualMachine()
                    .mirrorOf("<error(s) during evaluation: " + e.getMessage() + ">");
        }
        return new VariableHandleImpl(expression, ValueHelper.convert(value),
                value == null ? "java.lang.Object" : value.type().name());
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
