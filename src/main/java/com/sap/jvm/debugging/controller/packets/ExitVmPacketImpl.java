/*
 * Reports a VM exit code as a packet whose whole payload is that one int. The public constructor
 * wraps a known code, and read goes through the private stream constructor, which reads the four
 * bytes that write emits. The class is not final, and equals compares exact runtime classes, so a
 * subclass instance never equals an instance of this class.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link ExitVmPacket} interface.
 *
 */
public class ExitVmPacketImpl implements ExitVmPacket {
    /**
     * Exit code returned by VM.
     */
    private final int exitCode;

    /**
     * Construct a new instance.
     *
     * @param exitCode  the exit code returned by VM.
     */
    public ExitVmPacketImpl(final int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static ExitVmPacketImpl read(final DataInputStream in) throws IOException {
        return new ExitVmPacketImpl(in);
    }

    /**
     * Construct a new instance from a data stream.
     *
     * @param in  the data stream.
     *
     * @throws IOException if a read error occurs
     */
    private ExitVmPacketImpl(final DataInputStream in) throws IOException {
        super();

        // Reads exactly one int, the only field write produces, so the stream after it is left
        // alone.
        this.exitCode = in.readInt();
    }

    @Override
    public int getExitCode() {
        return this.exitCode;
    }

    @Override
    public void dispatch(final PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.EXIT_VM_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeInt(this.exitCode);
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
        ps.println("    exit code : " + this.exitCode);
    }

    @Override
    public int hashCode() {
        // Returning the exit code directly gives equal packets, which have the same code, the same
        // hash; negative codes are allowed.
        return this.exitCode;
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final ExitVmPacketImpl other = (ExitVmPacketImpl) o;

        return this.exitCode == other.exitCode;
    }
}
