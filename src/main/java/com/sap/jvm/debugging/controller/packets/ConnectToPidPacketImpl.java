/*
 * Carries one process identifier as a packet, sent as a single four-byte big-endian int. The
 * public constructor builds it for sending, and read with the private stream constructor rebuilds
 * it from exactly the four bytes that write emits. Equality and hash depend only on the pid, so
 * two packets for the same process compare equal.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link ConnectToPidPacket} interface.
 *
 */
public final class ConnectToPidPacketImpl implements ConnectToPidPacket {
    /**
     * The process identifier.
     */
    private final int pid;

    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static ConnectToPidPacketImpl read(final DataInputStream in) throws IOException {
        return new ConnectToPidPacketImpl(in);
    }

    /**
     * Construct a new instance from a stream.
     *
     * @param in  the data stream
     *
     * @throws IOException if a read error occurs
     */
    private ConnectToPidPacketImpl(final DataInputStream in) throws IOException {
        super();

        // readInt waits for four bytes and throws EOFException if the stream ends first.
        this.pid = in.readInt();
    }

    /**
     * Construct a new instance.
     *
     * @param pid  the process identifier.
     */
    public ConnectToPidPacketImpl(final int pid) {
        super();

        this.pid = pid;
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.CONNECT_TO_PID_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeInt(this.pid);
    }

    @Override
    public int getPid() {
        return this.pid;
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
        ps.println("    PID                           : " + this.pid);
    }

    @Override
    public int hashCode() {
        // The pid itself serves as the hash, which stays consistent with equals comparing only the
        // pid.
        return this.pid;
    }

    @Override
    public boolean equals(final Object o) {
        // Compares exact classes rather than using instanceof, so only another instance of this
        // class can be equal; null gives false.
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final ConnectToPidPacketImpl other = (ConnectToPidPacketImpl) o;

        return (this.pid == other.pid);
    }
}
