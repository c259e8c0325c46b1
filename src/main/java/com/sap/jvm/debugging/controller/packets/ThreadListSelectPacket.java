/*
 * Selects a thread and one of its stack frames in the thread list.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Selects a stack frame of a thread.
 */
public interface ThreadListSelectPacket extends DebuggingPacket {

	/**
	 * @return the thread identifier
	 */
	long getThreadId();

	/**
	 * @return the stack frame index
	 */
	int getFrameIndex();
}
