/*
 * Represents a request to suspend all threads and carries no payload. write leaves the stream
 * empty, and read returns a new instance without consuming bytes, so the packet is known only by
 * getType. All instances are equal to one another and share one constant hash.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link SuspendAllThreadsPacket} interface.
 *
 */
public final class SuspendAllThreadsPacketImpl implements SuspendAllThreadsPacket {
    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static SuspendAllThreadsPacketImpl read(final DataInputStream in) throws IOException {
        // Matches write, which emits nothing, so no bytes are consumed here.
        return new SuspendAllThreadsPacketImpl();
    }

    /**
     * Construct a new instance.
     */
    public SuspendAllThreadsPacketImpl() {
        super();
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.SUSPEND_ALL_THREADS_TAG;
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
        return 0x25;
    }

    @Override
    public boolean equals(final Object o) {
        // There are no fields to compare, so any non-null object of exactly this class is equal.
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        return true;
    }
}
