/*
 * Stands in for the JDI library's return-value tracker: holds one thread's return-value tracking
 * state, that is the stack depth and the method (by id) it was set up for, the calls it tracks (by
 * invoke bci) and the values they returned, which the debugger records. A tracker made with the
 * no-argument constructor tracks nothing and matches no frame.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.Value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class StackTracker {
    private int stackDepth;
    private long methodId;
    /** Per invoke bci: the called method's name and its return type. */
    private final Map<Integer, String[]> calls;
    private final Map<Integer, Value> values = new LinkedHashMap<>();

    public StackTracker() {
        this(Collections.emptyMap());
    }

    public StackTracker(Map<Integer, String[]> calls) {
        this.stackDepth = -1;
        this.methodId = -1L;
        this.calls = calls;
    }

    /** The number of frames of the thread when tracking was set up, -1 if nothing is tracked. */
    public int getStackDepth() {
        return stackDepth;
    }

    /** The id of the method of the top frame when tracking was set up, -1 if nothing is tracked. */
    public long getMethodId() {
        return methodId;
    }

    public boolean hasCalls() {
        return !calls.isEmpty();
    }

    /** Starts tracking in the frame of that method at that stack depth. */
    public void start(int stackDepth, long methodId) {
        this.stackDepth = stackDepth;
        this.methodId = methodId;
    }

    /** Keeps the value if the call at bci is tracked and calls the named method. */
    public synchronized void record(int bci, String methodName, Value value) {
        String[] call = calls.get(bci);
        if (call != null && call[0].equals(methodName)) {
            values.put(bci, value);
        }
    }

    public boolean tracks(String methodName) {
        for (String[] call : calls.values()) {
            if (call[0].equals(methodName)) {
                return true;
            }
        }
        return false;
    }

    /** The values recorded by invoke bci, in the order the calls first returned. */
    public synchronized Map<Integer, Value> getValues() {
        return new LinkedHashMap<>(values);
    }

    /** The name and return type of the method called at bci, null if not tracked. */
    public String[] getCall(int bci) {
        return calls.get(bci);
    }
}
