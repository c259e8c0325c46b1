/*
 * Names a thread and a stack frame index within it as a debugging packet. The stream form is an
 * eight-byte thread identifier followed by a four-byte frame index. The private stream constructor
 * reads them in exactly the order write emits them. Equality and hashing use both values.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A debugging packet implementation for {@link ThreadListSelectPacket}s.
 * 
 */
public final class ThreadListSelectPacketImpl implements ThreadListSelectPacket {
	private final long threadId;
	private final int frameIndex;

	/**
	 * Parses a packet of this type from a data input stream.
	 *
	 * @param in the data input stream
	 * @return the packet
	 * @throws IOException signals an I/O problem
	 */
	public static ThreadListSelectPacketImpl read(DataInputStream in) throws IOException {
		return new ThreadListSelectPacketImpl(in);
	}

	private ThreadListSelectPacketImpl(DataInputStream in) throws IOException {
		this.threadId = in.readLong();
		// Read after the identifier because write emits the long first; swapping the two reads
		// would misalign all twelve bytes.
		this.frameIndex = in.readInt();
	}

	/**
	 * Creates a new packet.
	 * 
	 * @param id the thread id
	 * @param frameIndex the stack frame index
	 */
	public ThreadListSelectPacketImpl(long id, int frameIndex) {
		this.threadId = id;
		this.frameIndex = frameIndex;
	}
	
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.THREAD_LIST_SELECT_TAG;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeLong(threadId);
		out.writeInt(frameIndex);
	}
	
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + threadId);
		stream.println("    Stack frame index             : " + frameIndex);
	}

	public long getThreadId() {
		return threadId;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	@Override
	public int hashCode() {
		// Folds the identifier to 32 bits and XORs the index in, so identifier 6 with frame 3
		// hashes to 6 ^ 3 = 5.
		return (int) (threadId ^ (threadId >> 32)) ^ frameIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ThreadListSelectPacketImpl other = (ThreadListSelectPacketImpl) obj;
		return threadId == other.threadId && frameIndex == other.frameIndex;
	}

}
