package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link RequestDisassemblyByNamePacket} interface.
 *
 */
public final class RequestDisassemblyByNamePacketImpl implements RequestDisassemblyByNamePacket {
    /**
     * The class name.
     */
    private final String className;
    
    /**
     * The class object identifier.
     */
    private final long classObjectId;
    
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
    public static RequestDisassemblyByNamePacketImpl read(final DataInputStream in) throws IOException {
        return new RequestDisassemblyByNamePacketImpl(in);
    }

    /**
     * Construct a new instance from a stream.
     *
     * @param in  the data stream
     *
     * @throws IOException if a read error occurs
     */
    private RequestDisassemblyByNamePacketImpl(final DataInputStream in) throws IOException {
        super();

        this.className       = in.readUTF();
        this.classObjectId   = in.readLong();
        // The defaults of true apply whenever the flag bytes are absent. Locals are needed because
        // each final field can be assigned only once.
        boolean includeDisassembly = true;
        boolean includeDecompiledCode = true;
        
        if (in.available() > 0) {
            includeDisassembly = in.readBoolean();
        }

        if (in.available() > 0) {
            includeDecompiledCode = in.readBoolean();
        }
            
        this.includeDisassembly = includeDisassembly;
        this.includeDecompiledCode = includeDecompiledCode;
    }

    /**
     * Construct a new instance.
     *
     * @param className           the class name.
     * @param classObjectId       the class object identifier.
     * @param includeDisassembly  indicates whether disassembly should be included.
     * @param includeDecompiledCode indicates whether decompiled code should be included. 
     */
    public RequestDisassemblyByNamePacketImpl(final String className, final long classObjectId,
    	final boolean includeDisassembly, final boolean includeDecompiledCode) {
        super();

        this.className          = className;
        this.classObjectId      = classObjectId;
        this.includeDisassembly = includeDisassembly;
        this.includeDecompiledCode = includeDecompiledCode;
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.REQUEST_DISASSEMBLY_BY_NAME_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeUTF(this.className);
        out.writeLong(this.classObjectId);
        out.writeBoolean(this.includeDisassembly);
        out.writeBoolean(this.includeDecompiledCode);
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
        ps.println("    Class name                    : " + this.className);
        ps.println("    Class object identifier       : " + this.classObjectId);
        ps.println("    Include disassembly           : " + (this.includeDisassembly ? "yes" : "no"));
        ps.println("    Include decompiled code       : " + (this.includeDecompiledCode ? "yes" : "no"));
    }

    @Override
    public String getClassName() {
        return this.className;
    }

    @Override
    public long getClassObjectId() {
        return this.classObjectId;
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
        int result = 29;
        
        result ^= (this.className == null ? 0 : this.className.hashCode());
        // Folds the high 32 bits of the id into the low 32, which gives the same value as
        // Long.hashCode. For id 0x100000002 the result is 1 ^ 2 = 3.
        result ^= (int) (this.classObjectId >> 32 ^ this.classObjectId);
        // The two flags toggle separate bits, 2 and 4, so each combination of flags changes the
        // hash in its own way.
        result ^= (this.includeDisassembly ? 2 : 0);
        result ^= (this.includeDecompiledCode ? 4 : 0);

        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final RequestDisassemblyByNamePacketImpl other = (RequestDisassemblyByNamePacketImpl) o;

        // Flags are compared first, so a mismatch returns before any string comparison.
        if ((this.includeDisassembly != other.includeDisassembly) || 
        	(this.includeDecompiledCode != other.includeDecompiledCode)) {
            return false;
        }
        
        // A null name is handled here and in hashCode, but writeUTF in write needs a non-null
        // name.
        if (this.className == null) {
            return (other.className == null) && (this.classObjectId == other.classObjectId);
        }

        return (this.classObjectId == other.classObjectId) && (this.className.equals(other.className));
    }
}
