/*
 * Builds the StackTracker that catches the return values of the calls a step passes over, from the
 * tracking stack of the stepped method and the bcis the step covers, and fills it: OpenJDK fills no
 * tracker, so while a step over with one runs, a MethodExitRequest filtered on the thread reports
 * its method exits, and the values tracked calls return to the stepped frame go into the tracker.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.impl.types.FrameHandleImpl;
import com.sap.jvm.debugging.impl.types.ThreadHandleImpl;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.event.Event;
import com.sap.jvm.jdi.event.MethodExitEvent;
import com.sap.jvm.jdi.request.EventRequest;
import com.sap.jvm.jdi.request.EventRequestManager;
import com.sap.jvm.jdi.request.MethodExitRequest;
import com.sap.jvm.tools.jdi.StackTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StackTrackerHelper {

    private StackTrackerHelper() {
    }

    /**
     * @param trackAll true: every call at the bcis that returns a value is tracked; false: only
     *        those whose values the debugger's options (setReturnValuesAsVariables) do not ignore
     * @return a tracker of those calls, not yet started
     */
    public static StackTracker getStackTrackerForBcis(TrackingStackCreator creator, int[] bcis, boolean trackAll,
            DebuggerImpl debugger) {
        final Map<Integer, String[]> calls = new HashMap<>();
        for (int bci : bcis) {
            final String[] call = creator.getCall(bci);
            if (call != null && (trackAll || !debugger.ignoresReturnValue(call[0], creator.getUses(bci)))) {
                call[0] = call[0].substring(call[0].lastIndexOf('.') + 1);
                calls.put(bci, call);
            }
        }
        return new StackTracker(calls);
    }

    /**
     * For a thread about to step: drops a tracker left from an earlier step; starts a new one that
     * has calls, for a step over, at the top frame and records for it until the thread stops.
     */
    static void startRecording(ThreadHandleImpl thread, boolean over) {
        final ThreadReference ref = thread.getReference();
        stopRecording(ref);
        final StackTracker tracker = ref.getStackTracker();
        if (tracker == null || !tracker.hasCalls()) {
            return;
        }
        if (!over || tracker.getStackDepth() != -1) {
            ref.setStackTracker(new StackTracker());
            return;
        }
        try {
            tracker.start(ref.frameCount(), ((FrameHandleImpl) thread.getFrames()[0]).getMethodHandle().getMethodId());
        } catch (IncompatibleThreadStateException e) {
            return;
        }
        final MethodExitRequest request = ref.virtualMachine().eventRequestManager().createMethodExitRequest();
        request.addThreadFilter(ref);
        request.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
        request.putProperty(StackTracker.class, tracker);
        request.putProperty(ThreadReference.class, ref);
        request.enable();
    }

    /** Deletes the thread's request recording return values, if there is one. */
    static void stopRecording(ThreadReference thread) {
        final EventRequestManager requests = thread.virtualMachine().eventRequestManager();
        final List<EventRequest> recording = new ArrayList<>();
        for (MethodExitRequest request : requests.methodExitRequests()) {
            if (request.getProperty(StackTracker.class) != null && thread.equals(request.getProperty(ThreadReference.class))) {
                recording.add(request);
            }
        }
        requests.deleteEventRequests(recording);
    }

    /** Whether the event is a method exit reported for recording return values. */
    static boolean isRecording(Event event) {
        return event instanceof MethodExitEvent && event.request() != null
                && event.request().getProperty(StackTracker.class) != null;
    }

    /** Keeps the value if a tracked call returns it to the tracked frame (the exiting one's caller). */
    static void record(MethodExitEvent event) {
        final StackTracker tracker = (StackTracker) event.request().getProperty(StackTracker.class);
        final String name = event.method().name();
        if (tracker.tracks(name)) {
            final ThreadReference thread = event.thread();
            try {
                if (thread.frameCount() == tracker.getStackDepth() + 1) {
                    tracker.record((int) thread.frame(1).location().codeIndex(), name, event.returnValue());
                }
            } catch (IncompatibleThreadStateException e) {
                // not suspended: nothing to read
            }
        }
    }
}
