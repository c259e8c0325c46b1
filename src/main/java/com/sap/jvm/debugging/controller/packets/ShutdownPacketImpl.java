/*
 * Represents a shutdown request with no payload: write puts no bytes on the stream, and read
 * builds a new instance without reading any. Its kind is known only through getType. All instances
 * compare equal and share one constant hash.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link ShutdownPacket} interface.
 *
 */
public final class ShutdownPacketImpl implements ShutdownPacket {
    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static ShutdownPacketImpl read(final DataInputStream in) throws IOException {
        // The stream is ignored because the written form is empty.
        return new ShutdownPacketImpl();
    }

    /**
     * Construct a new instance.
     */
    public ShutdownPacketImpl() {
        super();
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.SHUTDOWN_TAG;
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
        return 0x2b;
    }

    @Override
    public boolean equals(final Object o) {
        // With no fields, equality comes down to being a non-null object of exactly this class.
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        return true;
    }
}
