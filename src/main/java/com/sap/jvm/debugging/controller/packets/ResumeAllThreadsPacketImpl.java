/*
 * Represents a request to resume all threads and carries no payload. write emits nothing, and read
 * returns a new instance without touching the stream, so the packet kind comes only from getType.
 * equals accepts any object of exactly this class, and hashCode is a constant.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link ResumeAllThreadsPacket} interface.
 *
 */
public final class ResumeAllThreadsPacketImpl implements ResumeAllThreadsPacket {
    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static ResumeAllThreadsPacketImpl read(final DataInputStream in) throws IOException {
        // Nothing is consumed because write never emits bytes for this packet.
        return new ResumeAllThreadsPacketImpl();
    }

    /**
     * Construct a new instance.
     */
    public ResumeAllThreadsPacketImpl() {
        super();
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.RESUME_ALL_THREADS_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        // Empty
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
    }

    @Override
    public int hashCode() {
        return 0x29;
    }

    @Override
    public boolean equals(final Object o) {
        // Only null or a different class gives false, since there are no fields to compare.
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        return true;
    }
}
