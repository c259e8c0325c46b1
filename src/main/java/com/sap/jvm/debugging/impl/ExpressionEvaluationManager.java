/*
 * Evaluates expressions in debuggee threads. Each thread has one evaluation lock: an evaluation
 * holds it while it runs the thread, and frames are read under it, so the two never overlap.
 */
package com.sap.jvm.debugging.impl;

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
}
