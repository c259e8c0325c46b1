/*
 * Carries a single flag telling the receiver whether all breakpoints are to be skipped. A packet
 * is built either from the flag or from a stream holding one boolean, which write emits in the
 * same form. dispatch hands the packet back to a PacketHandler through its handle call, and
 * getType supplies the tag that identifies this packet.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SkipAllBreakpointsPacketImpl implements SkipAllBreakpointsPacket {

    public static SkipAllBreakpointsPacketImpl read(DataInputStream in) throws IOException {
        return new SkipAllBreakpointsPacketImpl(in);
    }

    private final boolean skipAllBreakpoints;

    private SkipAllBreakpointsPacketImpl(DataInputStream in) throws IOException {
        // Consumes exactly one byte, the DataInputStream encoding of a boolean, where any nonzero
        // byte reads as true.
        this.skipAllBreakpoints = in.readBoolean();
    }

    public SkipAllBreakpointsPacketImpl(boolean skipAll) {
        this.skipAllBreakpoints = skipAll;
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.SKIP_ALL_BREAKPOINTS;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeBoolean(skipAllBreakpoints);
    }

    @Override
    public void print(PrintStream stream) {
        stream.println(getType());
        stream.println("    skip all breakpoints : " + skipAllBreakpoints);
    }

    @Override
    public boolean skipAllBreakpoints() {
        return skipAllBreakpoints;
    }
    @Override
    public int hashCode() {
        // Only two hash values exist, 1 for true and 0 for false, matching equals, which compares
        // the flag alone.
        return skipAllBreakpoints ? 1 : 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class comparison means an instance of a subclass never equals an instance of this
        // class.
        if (obj == null || getClass() != obj.getClass()) return false;
        SkipAllBreakpointsPacketImpl other = (SkipAllBreakpointsPacketImpl) obj;
        return skipAllBreakpoints == other.skipAllBreakpoints;
    }

}
