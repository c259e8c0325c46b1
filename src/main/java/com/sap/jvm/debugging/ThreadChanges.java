/*
 * The thread handles that one debuggee event affected: threads that started, threads that
 * stopped, and threads whose state changed, e.g. because they were suspended or resumed.
 */
package com.sap.jvm.debugging;

import com.sap.jvm.debugging.types.ThreadHandle;

public final class ThreadChanges {

    private final ThreadHandle[] startedThreads;

    private final ThreadHandle[] stoppedThreads;

    private final ThreadHandle[] changedThreads;

    public ThreadChanges(final ThreadHandle[] startedThreads, final ThreadHandle[] stoppedThreads,
            final ThreadHandle[] changedThreads) {
        this.startedThreads = startedThreads;
        this.stoppedThreads = stoppedThreads;
        this.changedThreads = changedThreads;
    }

    public ThreadHandle[] getStartedThreads() {
        return this.startedThreads;
    }

    public ThreadHandle[] getStoppedThreads() {
        return this.stoppedThreads;
    }

    public ThreadHandle[] getChangedThreads() {
        return this.changedThreads;
    }

}
