/*
 * Asks the backend to resume one thread of the debuggee.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests a thread to resume.
 */
public interface ResumeThreadPacket extends DebuggingPacket {

    /**
     * @return the thread identifier
     */
    long getThreadId();
}
