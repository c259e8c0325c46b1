/*
 * The common type of every packet exchanged between frontend and backend. A packet writes only
 * its payload; its kind travels in the frame as the ordinal of getType, and DebuggingTag reads and
 * writes whole frames.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A packet of the frontend protocol.
 */
public interface DebuggingPacket {

    /**
     * Passes this packet to the handler overload for its kind.
     *
     * @param handler  the packet handler
     */
    void dispatch(PacketHandler handler);

    /**
     * @return the tag identifying the kind of this packet
     */
    DebuggingTag getType();

    /**
     * Writes the payload of this packet, without tag or length.
     *
     * @param out  the data stream
     *
     * @throws IOException if a write error occurs
     */
    void write(DataOutputStream out) throws IOException;

    /**
     * Prints this packet in readable form, starting with its tag.
     *
     * @param ps  the stream to print to
     */
    void print(PrintStream ps);
}
