/*
 * Sets which threads the thread list shows and whether only changes are sent.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Filter settings of the thread list.
 */
public interface ThreadListFilterPacket extends DebuggingPacket {

	/**
	 * @return whether running system threads are shown
	 */
	boolean showRunningSystemThreads();

	/**
	 * @return whether only changes of the thread list are sent
	 */
	boolean sendOnlyDeltas();
}
