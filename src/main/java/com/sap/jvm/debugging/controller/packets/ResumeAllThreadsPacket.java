/*
 * Asks the backend to resume every thread of the debuggee.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests all threads to resume.
 */
public interface ResumeAllThreadsPacket extends DebuggingPacket {
}
