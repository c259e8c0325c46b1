/*
 * Evaluates expressions in debuggee threads. Each thread has one evaluation lock: an evaluation
 * holds it while it runs the thread, and frames are read under it, so the two never overlap.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.Value;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ExpressionEvaluationManager {
    private final Map<Long, Lock> evaluationLocks = new ConcurrentHashMap<>();

    /**
     * Returns the evaluation lock of a thread, the same one on every call.
     */
    public Lock getEvaluationLock(long threadId) {
        return evaluationLocks.computeIfAbsent(threadId, id -> new ReentrantLock());
    }

    public void lockEvaluationLock(Lock lock) {
        lock.lock();
    }

    public void unlockEvaluationLock(Lock lock) {
        lock.unlock();
    }

    /**
     * Evaluates a Java expression in a frame of a suspended thread, holding the thread's evaluation
     * lock. The grammar: literals (int, long, double, char, string, boolean, null); locals,
     * {@code this}, fields of {@code this} (also inherited and static), classes by simple or
     * qualified name for their static fields and methods; field access, array element and array
     * {@code length}; method calls, run in the thread alone; unary {@code - !}; binary
     * {@code * / % + - < <= > >= == != && ||} with Java's precedence, string {@code +}; parentheses.
     * Calls invalidate the thread's StackFrame objects. The result is not kept from collection.
     *
     * @param frameIndex the frame whose locals and declaring class names resolve against
     * @param thisObject the object that stands for {@code this}, or null for the frame's own
     * @return the value: null for null, a VoidValue for a void method
     * @throws EvaluationException if the expression cannot be evaluated; the message says why
     */
    public Value evaluate(ThreadReference thread, int frameIndex, String expression, ObjectReference thisObject)
            throws EvaluationException {
        final Lock lock = getEvaluationLock(thread.uniqueID());
        lockEvaluationLock(lock);
        try {
            return new ExpressionEvaluator(thread, frameIndex, thisObject).evaluate(expression);
        } finally {
            unlockEvaluationLock(lock);
        }
    }

    /** An expression that cannot be evaluated; the message says why. */
    public static class EvaluationException extends Exception {
        private static final long serialVersionUID = 1L;

        public EvaluationException(String message) {
            super(message);
        }

        public EvaluationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
