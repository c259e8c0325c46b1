/*
 * Requests that one thread be resumed; the thread is named by a long id, which is the whole
 * payload. write emits the id as eight big-endian bytes, and the private stream constructor reads
 * the same eight, so read and write stay symmetric. Equality compares only that id.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link ResumeThreadPacket} interface.
 *
 */
public final class ResumeThreadPacketImpl implements ResumeThreadPacket {
    /**
     * The thread identifier.
     */
    private final long threadId;

    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static ResumeThreadPacketImpl read(final DataInputStream in) throws IOException {
        return new ResumeThreadPacketImpl(in);
    }

    /**
     * Construct a new instance from a stream.
     *
     * @param in  the data stream
     *
     * @throws IOException if a read error occurs
     */
    private ResumeThreadPacketImpl(final DataInputStream in) throws IOException {
        super();

        // readLong throws EOFException when fewer than eight bytes remain, so a truncated packet
        // fails instead of producing an id.
        this.threadId = in.readLong();
    }

    /**
     * Construct a new instance.
     *
     * @param threadId  the thread identifier.
     */
    public ResumeThreadPacketImpl(final long threadId) {
        super();

        this.threadId = threadId;
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.RESUME_THREAD_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeLong(this.threadId);
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
        ps.println("    Thread identifier             : " + this.threadId);
    }

    @Override
    public long getThreadId() {
        return this.threadId;
    }

    @Override
    public int hashCode() {
        // Folds the high half of the id into the low half and then XORs with 0x2f. For example, id
        // 0x100000002 folds to 3, and 3 ^ 0x2f = 0x2c.
        return 0x2f ^ (int) (this.threadId >> 32 ^ this.threadId);
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final ResumeThreadPacketImpl other = (ResumeThreadPacketImpl) o;

        // Matches hashCode, which also depends only on the id.
        return (this.threadId == other.threadId);
    }
}
