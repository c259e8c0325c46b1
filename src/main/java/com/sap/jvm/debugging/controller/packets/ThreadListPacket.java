/*
 * The debuggee's threads as the thread list model shows them: all visible threads, or with
 * sendOnlyDeltas those added or changed since the last list and the ids of the removed ones, each
 * with state, frames and the breakpoints it hit; and the selected thread and frame.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * The thread list, sent by the backend.
 */
public interface ThreadListPacket extends DebuggingPacket {

    /** Flags of {@link ThreadInfo#state()}. */
    int SUSPENDED = 1, STEPPING = 2, ENDED_STEP = 4, DAEMON = 8, SYSTEM = 16;

    /** A frame: text (e.g. "a.b.C.run(I)V line 12, bci 5"), line (-1 if unknown) and bci. */
    record FrameInfo(String text, int line, int bci) {
    }

    /** A thread with its frames (top first, none unless suspended) and the names of the breakpoints hit. */
    record ThreadInfo(long id, String name, int state, FrameInfo[] frames, String[] breakpointsHit) {
    }

    /**
     * @return <code>true</code> if getThreads holds every visible thread, else only the added and
     *         changed ones
     */
    boolean isComplete();

    ThreadInfo[] getThreads();

    /**
     * @return the ids of the threads removed since the last list, none in a complete list
     */
    long[] getRemovedThreads();

    /**
     * @return the id of the selected thread, 0 for none
     */
    long getSelectedThread();

    /**
     * @return the index of the selected frame, negative for the top frame
     */
    int getSelectedFrame();
}
