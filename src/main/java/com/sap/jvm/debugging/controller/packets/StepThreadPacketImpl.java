/*
 * Requests a step in one thread, named by a long thread id, using a StepPolicy. write emits the id
 * as an eight-byte long and then has the policy write its own encoding. The stream constructor
 * reads the long and then hands the stream to StepPolicy.read, so both sides keep the same order.
 * Equality needs the same id and the very same policy reference.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link StepThreadPacket} interface.
 *
 */
public final class StepThreadPacketImpl implements StepThreadPacket {
    /**
     * The thread identifier.
     */
    private final long threadId;

    /**
     * The policy used to step through thread.
     */
    private final StepPolicy policy;

    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static StepThreadPacketImpl read(final DataInputStream in) throws IOException {
        return new StepThreadPacketImpl(in);
    }

    /**
     * Construct a new instance from a stream.
     *
     * @param in  the data stream
     *
     * @throws IOException if a read error occurs
     */
    private StepThreadPacketImpl(final DataInputStream in) throws IOException {
        super();

        this.threadId = in.readLong();
        // The policy's bytes follow the id directly, so they must be read after readLong to stay
        // aligned with write.
        this.policy   = StepPolicy.read(in);
    }

    /**
     * Construct a new instance.
     *
     * @param threadId  the thread identifier.
     * @param policy    the step policy.
     */
    public StepThreadPacketImpl(final long threadId, final StepPolicy policy) {
        super();

        this.threadId = threadId;
        this.policy   = policy;
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.STEP_THREAD_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeLong(this.threadId);
        // The policy must be non-null here, because its write method is called on it.
        this.policy.write(out);
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
        ps.println("    Thread identifier             : " + this.threadId);
        ps.println("    Step policy                   : " + this.policy);
    }

    @Override
    public long getThreadId() {
        return this.threadId;
    }

    @Override
    public StepPolicy getPolicy() {
        return this.policy;
    }

    @Override
    public int hashCode() {
        // The cast covers the whole XOR, so the int result is the high half of the id ^ the low
        // half ^ the policy hash, then ^ 0x35. A null policy throws here.
        return 0x35 ^ (int) (this.threadId >> 32 ^ this.threadId ^ this.policy.hashCode());
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final StepThreadPacketImpl other = (StepThreadPacketImpl) o;

        // Policies are compared by reference with ==, not with equals.
        return (this.threadId == other.threadId) && (this.policy == other.policy);
    }
}
