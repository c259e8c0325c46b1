/*
 * Carries out the thread operations of the debuggee for the ThreadHandles: suspend, resume and
 * step requests, and the daemon test. It links each handle to the debugger and to the expression
 * manager whose per-thread lock guards frame reads. Every operation reports the changed thread to
 * the debugger's listener.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.impl.types.ThreadHandleImpl;
import com.sap.jvm.jdi.BooleanValue;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.request.EventRequest;
import com.sap.jvm.jdi.request.EventRequestManager;
import com.sap.jvm.jdi.request.StepRequest;

import java.util.ArrayList;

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

    /**
     * Reads the daemon field of java.lang.Thread.
     */
    public boolean isDaemonThread(ThreadReference thread) {
        for (Field field : thread.referenceType().allFields()) {
            if (field.name().equals("daemon") && field.declaringType().name().equals("java.lang.Thread")) {
                return ((BooleanValue) thread.getValue(field)).value();
            }
        }
        return false;
    }

    public void suspendThread(ThreadHandleImpl thread) {
        thread.suspendImpl();
        debugger.reportChanged(new ThreadHandleImpl(this, thread.getReference(), false, null, false, false));
    }

    /**
     * Resumes the thread, however often it was suspended.
     */
    public void resumeThread(ThreadHandleImpl thread) {
        debugger.reportChanged(new ThreadHandleImpl(this, thread.getReference(), true, null, false, false));
        resume(thread);
    }

    /**
     * Steps a suspended thread: it runs until the step ends, then it is reported changed with
     * hasEndedStep.
     *
     * @param size StepRequest.STEP_MIN or STEP_LINE
     * @param depth StepRequest.STEP_INTO, STEP_OVER or STEP_OUT
     */
    public void stepThread(ThreadHandleImpl thread, int size, int depth) {
        ThreadReference ref = thread.getReference();
        EventRequestManager requests = ref.virtualMachine().eventRequestManager();
        // a thread has at most one step request: drop one left over from a step a breakpoint ended
        for (StepRequest request : new ArrayList<>(requests.stepRequests())) {
            if (request.thread().equals(ref)) {
                requests.deleteEventRequest(request);
            }
        }
        StepRequest request = requests.createStepRequest(ref, size, depth);
        request.addCountFilter(1);
        request.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
        request.enable();
        StackTrackerHelper.startRecording(thread, depth == StepRequest.STEP_OVER);
        debugger.reportChanged(new ThreadHandleImpl(this, ref, true, null, true, false));
        resume(thread);
    }

    private static void resume(ThreadHandleImpl thread) {
        thread.resumeByVmImpl();
        thread.resumeImpl();
    }
}
