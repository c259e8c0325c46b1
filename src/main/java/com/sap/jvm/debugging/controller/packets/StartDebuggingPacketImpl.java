/*
 * Represents a start-debugging request with an empty payload. Both constructors do nothing beyond
 * calling super, and the stream constructor reads no bytes, which matches write emitting none. The
 * class is not final and equals uses instanceof, so an instance of any subclass also compares
 * equal. hashCode returns the same constant for every instance.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link StartDebuggingPacket} interface.
 */
public class StartDebuggingPacketImpl implements StartDebuggingPacket {
    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static StartDebuggingPacketImpl read(final DataInputStream in) throws IOException {
        return new StartDebuggingPacketImpl(in);
    }

    /**
     * Construct a new instance from a data stream.
     *
     * @param in  the data stream.
     *
     * @throws IOException if a read error occurs
     */
    private StartDebuggingPacketImpl(final DataInputStream in) throws IOException {
        // There are no fields, so the stream passed in is left unread.
        super();
    }
    
    /**
     * Construct a new instance.
     *
     */
    public StartDebuggingPacketImpl() {
        super();
    }

    @Override
    public void dispatch(final PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.START_DEBUGGING;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
    }

    @Override
    public int hashCode() {
        return 1237162;
    }

    @Override
    public boolean equals(final Object o) {
        // instanceof is false for null, so null is never equal.
        if (o instanceof StartDebuggingPacketImpl) {
        	return true;
        }
        return false;
    }
}
