/*
 * Receives the debuggee's thread events from the debugger's event thread: the threads that
 * started, stopped or changed with one event, and the end of the debuggee.
 */
package com.sap.jvm.debugging;

public interface ThreadStateListener {

    /**
     * Called after an event changed the state of one or more threads, e.g. a breakpoint was hit.
     *
     * @param changes the threads that started, stopped or changed
     */
    void threadsChanged(ThreadChanges changes);

    /**
     * Called once when the debuggee has exited or the connection to it was lost.
     */
    void vmDied();

}
