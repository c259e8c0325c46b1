/*
 * Carries out the thread operations of the debuggee for the ThreadHandles: suspend, resume and
 * step requests, and the daemon test. It links each handle to the debugger and to the expression
 * manager whose per-thread lock guards frame reads.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.impl.types.ThreadHandleImpl;
import com.sap.jvm.jdi.ThreadReference;

public class ThreadManager {
    private final DebuggerImpl debugger;
    private final ExpressionEvaluationManager expressionManager;

    public ThreadManager(DebuggerImpl debugger, ExpressionEvaluationManager expressionManager) {
        this.debugger = debugger;
        this.expressionManager = expressionManager;
    }

    public DebuggerImpl getDebugger() {
        return debugger;
    }

    public ExpressionEvaluationManager getExpressionManager() {
        return expressionManager;
    }

    public boolean isDaemonThread(ThreadReference thread) {
        throw new UnsupportedOperationException("Debugger core");
    }

    public void suspendThread(ThreadHandleImpl thread) {
        throw new UnsupportedOperationException("Debugger core");
    }

    public void resumeThread(ThreadHandleImpl thread) {
        throw new UnsupportedOperationException("Debugger core");
    }

    /**
     * Steps a suspended thread.
     *
     * @param size -1 for the smallest step, -2 for a line
     * @param depth 1 into, 2 over, 3 out
     */
    public void stepThread(ThreadHandleImpl thread, int size, int depth) {
        throw new UnsupportedOperationException("Debugger core");
    }
}
