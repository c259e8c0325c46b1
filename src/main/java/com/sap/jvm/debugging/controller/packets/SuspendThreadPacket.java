/*
 * Asks the backend to suspend one thread of the debuggee.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests a thread to suspend.
 */
public interface SuspendThreadPacket extends DebuggingPacket {

	/**
	 * @return the thread identifier
	 */
	long getThreadId();
}
