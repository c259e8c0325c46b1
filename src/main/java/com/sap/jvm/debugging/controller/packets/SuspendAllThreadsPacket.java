/*
 * Asks the backend to suspend every thread of the debuggee.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests all threads to suspend.
 */
public interface SuspendAllThreadsPacket extends DebuggingPacket {
}
