/*
 * Represents a refresh request with no payload: write emits nothing, and read consumes nothing and
 * returns a new instance. The packet kind is known only through getType. Every instance equals
 * every other one, and all share a fixed hash to match.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link RefreshPacket} interface.
 *
 */
public final class RefreshPacketImpl implements RefreshPacket {
    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static RefreshPacketImpl read(final DataInputStream in) throws IOException {
        // The stream is left untouched because write puts no bytes on it.
        return new RefreshPacketImpl();
    }

    /**
     * Construct a new instance.
     */
    public RefreshPacketImpl() {
        super();
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.REFRESH_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        // Nothing to write
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
    }

    @Override
    public int hashCode() {
        // A constant hash keeps all equal instances at the same value.
        return 0x2f;
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        return true;
    }
}
