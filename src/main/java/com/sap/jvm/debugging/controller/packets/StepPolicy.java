/*
 * The kinds of step a thread can take, one per step method of a thread handle. On the wire a
 * policy is one byte holding its ordinal; read rejects any other value. Policies are compared by
 * reference.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * How a thread is stepped.
 */
public enum StepPolicy {
    /** Step into calls, stopping at the next line. */
    INTO,
    /** Step over calls, stopping at the next line of this method. */
    OVER,
    /** Run until the current method returns. */
    OUT,
    /** Step into calls, stopping at the next instruction. */
    MIN_INTO,
    /** Step over calls, stopping at the next instruction of this method. */
    MIN_OVER;

    private static final StepPolicy[] POLICIES = values();

    /**
     * Reads a policy from a data stream.
     *
     * @param in  the data stream
     * @return    the policy
     *
     * @throws IOException if a read error occurs or the value names no policy
     */
    public static StepPolicy read(final DataInputStream in) throws IOException {
        return DebuggingTag.readEnum(in, POLICIES);
    }

    /**
     * Writes this policy to a data stream.
     *
     * @param out  the data stream
     *
     * @throws IOException if a write error occurs
     */
    public void write(final DataOutputStream out) throws IOException {
        out.writeByte(ordinal());
    }
}
