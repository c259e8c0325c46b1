package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link RequestDisassemblyByThreadPacket} interface.
 *
 */
public final class RequestDisassemblyByThreadPacketImpl implements RequestDisassemblyByThreadPacket {
    /**
     * The thread identifier.
     */
    private final long threadId;
    
    /**
     * The frame index.
     */
    private final int frameIndex;
    
    /**
     * Indicates whether disassembly should be included.
     */
    private final boolean includeDisassembly;
    
    /**
     * Indicates whether decompiled code should be included.
     */
    private final boolean includeDecompiledCode;

    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static RequestDisassemblyByThreadPacketImpl read(final DataInputStream in) throws IOException {
        return new RequestDisassemblyByThreadPacketImpl(in);
    }

    /**
     * Construct a new instance from a stream.
     *
     * @param in  the data stream
     *
     * @throws IOException if a read error occurs
     */
    private RequestDisassemblyByThreadPacketImpl(final DataInputStream in) throws IOException {
        super();

        // The thread id and frame index are required; readLong and readInt throw EOFException if
        // the stream ends before them.
        this.threadId = in.readLong();
        this.frameIndex = in.readInt();
        boolean includeDisassembly = true; 
        boolean includeDecompiledCode = true;
        
        if (in.available() > 0) {
            includeDisassembly = in.readBoolean();
        }
        
        if (in.available() > 0) {
            includeDecompiledCode = in.readBoolean();
        }
        
        // Assigned from locals because each final field may be set only once, after both optional
        // reads are settled.
        this.includeDisassembly = includeDisassembly;
        this.includeDecompiledCode = includeDecompiledCode;
    }

    /**
     * Construct a new instance.
     *
     * @param threadId            the thread identifier.
     * @param frameIndex          the frame index.
     * @param includeDisassembly  indicates whether disassembly should be included.
     * @param includeDecompiledCode indicates whether decompiled code should be included.
     */
    public RequestDisassemblyByThreadPacketImpl(final long threadId, final int frameIndex,
    	final boolean includeDisassembly, final boolean includeDecompiledCode) {
        super();

        this.threadId           = threadId;
        this.frameIndex         = frameIndex;
        this.includeDisassembly = includeDisassembly;
        this.includeDecompiledCode = includeDecompiledCode;
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.REQUEST_DISASSEMBLY_BY_THREAD_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeLong(this.threadId);
        out.writeInt(this.frameIndex);
        // Both flags are always written, so every packet written here carries both flag bytes.
        out.writeBoolean(this.includeDisassembly);
        out.writeBoolean(this.includeDecompiledCode);
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
        ps.println("    Thread identifier             : " + this.threadId);
        ps.println("    Frame index                   : " + this.frameIndex);
        ps.println("    Include disassembly           : " + (this.includeDisassembly ? "yes" : "no"));
        ps.println("    Include decompiled code       : " + (this.includeDecompiledCode ? "yes" : "no"));
    }

    @Override
    public long getThreadId() {
        return this.threadId;
    }
    
    @Override
    public int getFrameIndex() {
    	return this.frameIndex;
    }

    @Override
    public boolean includeDisassembly() {
        return this.includeDisassembly;
    }
    
    @Override
    public boolean includeDecompiledCode() {
        return this.includeDecompiledCode;
    }

    @Override
    public int hashCode() {
        // Combines the folded thread id (high 32 bits XORed into the low 32), the frame index and
        // flag bits 2 and 4. For example, id 5, frame 3 and both flags set give 5 ^ 3 ^ 2 ^ 4 = 0.
        return (int) (this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ 
        	(this.includeDisassembly ? 2 : 0) ^ (this.includeDecompiledCode ? 4 : 0);
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final RequestDisassemblyByThreadPacketImpl other = (RequestDisassemblyByThreadPacketImpl) o;

        // All four fields must match, and the class check before the cast means only this exact
        // class can be equal.
        return (this.threadId == other.threadId) && (this.frameIndex == other.frameIndex) &&
        	(this.includeDisassembly == other.includeDisassembly) &&
        	(this.includeDecompiledCode == other.includeDecompiledCode);
    }
}
