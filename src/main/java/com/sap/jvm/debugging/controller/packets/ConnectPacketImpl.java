/*
 * Carries a host and a port as a connect request packet. The public constructor builds one for
 * sending, and read rebuilds one through the private stream constructor. write emits the host as
 * modified UTF-8 and then the port as a four-byte int, and the stream constructor reads the same
 * two fields in the same order. Both fields are final, so an instance never changes after it is
 * built.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link ConnectPacket} interface.
 *
 */
public final class ConnectPacketImpl implements ConnectPacket {
    /**
     * The host address (may be a hostname or IP address).
     */
    private final String hostname;

    /**
     * The destination port.
     */
    private final int port;

    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static ConnectPacketImpl read(final DataInputStream in) throws IOException {
        return new ConnectPacketImpl(in);
    }

    /**
     * Construct a new instance from a stream.
     *
     * @param in  the data stream
     *
     * @throws IOException if a read error occurs
     */
    private ConnectPacketImpl(final DataInputStream in) throws IOException {
        super();

        // The read order must mirror write, with the UTF string first and then the int; swapping
        // them would misparse every packet.
        this.hostname = in.readUTF();
        this.port = in.readInt();
    }

    /**
     * Construct a new instance.
     *
     * @param hostname  the host name
     * @param port      the port
     */
    public ConnectPacketImpl(final String hostname, final int port) {
        super();

        this.hostname = hostname;
        this.port     = port;
    }

    @Override
    public void dispatch(final PacketHandler h) {
        // Passing this with its concrete static type makes the compiler choose the handler
        // overload for this packet kind.
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.CONNECT_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeUTF(this.hostname);
        out.writeInt(this.port);
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
        ps.println("    Host name                     : " + this.hostname);
        ps.println("    Port                          : " + this.port);
    }

    @Override
    public String getHostname() {
        return this.hostname;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public int hashCode() {
        int result = 27;

        // Starts from 27 and XORs in the host hash (0 for a null host) and then the port. These
        // are the same two fields that equals compares.
        result ^= this.hostname == null ? 0 : this.hostname.hashCode();
        result ^= this.port;

        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final ConnectPacketImpl other = (ConnectPacketImpl) o;

        if (this.hostname == null) {
            return (other.hostname == null) && (this.port == other.port);
        }

        return (this.port == other.port) && (this.hostname.equals(other.hostname));
    }
}
