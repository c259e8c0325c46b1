/*
 * Holds two flags that filter a thread list: whether running system threads are shown and whether
 * only changes are sent. The stream form is one boolean byte per flag, in that order. write emits
 * it, and the private stream constructor decodes it, so the order must match on both sides. A
 * stream that ends after the first flag still parses, with the second flag taken as false.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A debugging packet implementation for {@link ThreadListFilterPacket}s.
 * 
 */
public final class ThreadListFilterPacketImpl implements ThreadListFilterPacket {
	private final boolean showRunningSystemThreads;
	private final boolean sendOnlyDeltas;

	/**
	 * Parses a packet of this type from a data input stream.
	 *
	 * @param in the data input stream
	 * @return the packet
	 * @throws IOException signals an I/O problem
	 */
	public static ThreadListFilterPacketImpl read(DataInputStream in) throws IOException {
		return new ThreadListFilterPacketImpl(in);
	}

	private ThreadListFilterPacketImpl(DataInputStream in) throws IOException {
		this.showRunningSystemThreads = in.readBoolean();
		// available() counts only the bytes readable without blocking. A one-byte body therefore
		// yields sendOnlyDeltas false instead of an EOFException from readBoolean.
		this.sendOnlyDeltas = in.available() > 0 ? in.readBoolean() : false; // interpret as false, if not available
	}

	/**
	 * Creates a new packet.
	 * 
	 * @param showRunningSystemThreads whether to show running system threads
	 * @param sendOnlyDeltas whether to send only deltas of changes
	 */
	public ThreadListFilterPacketImpl(boolean showRunningSystemThreads, boolean sendOnlyDeltas) {
		this.showRunningSystemThreads = showRunningSystemThreads;
		this.sendOnlyDeltas = sendOnlyDeltas;
	}
	
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.THREAD_LIST_FILTER_TAG;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeBoolean(showRunningSystemThreads);
		out.writeBoolean(sendOnlyDeltas);
	}
	
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Show running system threads   : " + (showRunningSystemThreads ? "yes" : "no"));
		stream.println("    Send only deltas of changes   : " + (sendOnlyDeltas ? "yes" : "no"));
	}

	public boolean showRunningSystemThreads() {
		return showRunningSystemThreads;
	}

	public boolean sendOnlyDeltas() {
		return sendOnlyDeltas;
	}

	@Override
	public int hashCode() {
		// Maps the four flag combinations to distinct values from 0 to 3; for example, showing
		// system threads without deltas gives 1.
		return (showRunningSystemThreads ? 1 : 0) ^ (sendOnlyDeltas ? 2 : 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ThreadListFilterPacketImpl other = (ThreadListFilterPacketImpl) obj;
		return showRunningSystemThreads == other.showRunningSystemThreads && sendOnlyDeltas == other.sendOnlyDeltas;
	}

}
