/*
 * Stands in for the JDI library's return-value tracker: holds one thread's return-value tracking
 * state, that is the stack depth and the method (by id) it was set up for. A tracker made with the
 * no-argument constructor tracks nothing and matches no frame.
 */
package com.sap.jvm.tools.jdi;

public class StackTracker {
    private final int stackDepth;
    private final long methodId;

    public StackTracker() {
        this(-1, -1L);
    }

    public StackTracker(int stackDepth, long methodId) {
        this.stackDepth = stackDepth;
        this.methodId = methodId;
    }

    /** The number of frames of the thread when tracking was set up, -1 if nothing is tracked. */
    public int getStackDepth() {
        return stackDepth;
    }

    /** The id of the method of the top frame when tracking was set up, -1 if nothing is tracked. */
    public long getMethodId() {
        return methodId;
    }
}
