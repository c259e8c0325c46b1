/*
 * Asks the backend to step one thread of the debuggee in a given way.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests a step of a thread.
 */
public interface StepThreadPacket extends DebuggingPacket {

    /**
     * @return the thread identifier
     */
    long getThreadId();

    /**
     * @return the kind of step
     */
    StepPolicy getPolicy();
}
