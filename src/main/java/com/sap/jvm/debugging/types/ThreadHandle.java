/*
 * Handle for a thread of the debuggee: a snapshot of its state, frames, monitors and the
 * breakpoints it hit, plus the requests that suspend, resume or step it.
 */
package com.sap.jvm.debugging.types;

import com.sap.jvm.debugging.breakpoints.Breakpoint;

public interface ThreadHandle extends ObjectHandle {

    boolean isSuspended();

    boolean isStepping();

    boolean hasEndedStep();

    boolean isDaemon();

    /**
     * @return true if the thread's group is the root group named "system"
     */
    boolean isSystem();

    String getName();

    /**
     * @return the frames, top first; empty unless suspended
     */
    FrameHandle[] getFrames();

    void suspend();

    void resume();

    Breakpoint[] getBreakpointsHit();

    void stepMinInto();

    void stepInto();

    void stepMinOver();

    void stepOver();

    void stepOut();

    /**
     * Reads the frames again.
     */
    void refresh();

    ObjectHandle getContendedMonitor();

    ObjectHandle getWaitingMonitor();

    ObjectHandle[] getOwnedMonitors();

    boolean canAccessStack();

    ThreadGroupHandle getThreadGroup();

    /**
     * @return true if other is the same thread in the same state, at the same location
     */
    boolean equalsThread(ThreadHandle other);

}
