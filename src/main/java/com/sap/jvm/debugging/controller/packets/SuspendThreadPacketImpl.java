/*
 * Carries one thread identifier as a debugging packet. read decodes it from a stream as a single
 * eight-byte long, and write emits the same long. dispatch passes the packet to the handler's
 * handle method. Packets with equal identifiers are equal and hash alike.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A debugging packet implementation for {@link SuspendThreadPacket}s.
 * 
 */
public final class SuspendThreadPacketImpl implements SuspendThreadPacket {
	private final long threadId;

	/**
	 * Parses a packet of this type from a data input stream.
	 *
	 * @param in the data input stream
	 * @return the packet
	 * @throws IOException signals an I/O problem
	 */
	public static SuspendThreadPacketImpl read(DataInputStream in) throws IOException {
		return new SuspendThreadPacketImpl(in);
	}

	private SuspendThreadPacketImpl(DataInputStream in) throws IOException {
		this.threadId = in.readLong();
	}

	/**
	 * Creates a new packet.
	 * 
	 * @param id the thread id
	 */
	public SuspendThreadPacketImpl(long id) {
		this.threadId = id;
	}
	
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.SUSPEND_THREAD_TAG;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeLong(threadId);
	}
	
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + threadId);
	}

	public long getThreadId() {
		return threadId;
	}

	@Override
	public int hashCode() {
		final int prime = 43;
		// Folds the high 32 bits onto the low ones before the XOR with 43, so identifier 5 hashes
		// to 43 ^ 5 = 46.
		return prime ^ (int) (threadId ^ (threadId >> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		SuspendThreadPacketImpl other = (SuspendThreadPacketImpl) obj;
		return threadId == other.threadId;
	}

}
