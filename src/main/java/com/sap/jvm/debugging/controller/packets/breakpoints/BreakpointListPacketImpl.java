/*
 * Carries the frontend's breakpoint list. On the wire: an int count, then per specification one
 * byte holding the ordinal of its BreakpointType and the specification as its write produces it;
 * read hands each to the read of the specification class of that type. Equality goes by the
 * payload.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Immutable carrier of the breakpoint list. The array is cloned in the constructor and in the
 * getter, but the specifications themselves are shared.
 */
public final class BreakpointListPacketImpl implements BreakpointListPacket {
    /**
     * values() builds a new array on every call, so it is cached once for readEnum to index.
     */
    private static final BreakpointType[] TYPES = BreakpointType.values();

    private final BreakpointSpecification[] breakpoints;

    public static BreakpointListPacketImpl read(DataInputStream in) throws IOException {
        BreakpointSpecification[] breakpoints = new BreakpointSpecification[DebuggingTag.readCount(in)];
        for (int i = 0; i < breakpoints.length; i++) {
            // The switch expression must cover every BreakpointType, so adding a type without a
            // case here stops compilation.
            breakpoints[i] = switch (DebuggingTag.readEnum(in, TYPES)) {
                case ABSOLUTE_METHOD_LINE -> AbsoluteMethodLineBreakpointSpecificationImpl.read(in);
                case METHOD_BYTE_CODE_INDEX -> MethodBciBreakpointSpecificationImpl.read(in);
                case METHOD_ENTRY -> MethodEntryBreakpointSpecificationImpl.read(in);
                case METHOD_EXIT -> MethodExitBreakpointSpecificationImpl.read(in);
                case RELATIVE_METHOD_LINE -> RelativeMethodLineBreakpointSpecificationImpl.read(in);
                case TYPE_LINE -> TypeLineBreakpointSpecificationImpl.read(in);
                case WATCH_POINT -> WatchPointSpecificationImpl.read(in);
            };
        }
        return new BreakpointListPacketImpl(breakpoints);
    }

    /**
     * Varargs allows new BreakpointListPacketImpl() for an empty list, which writes a count of 0.
     */
    public BreakpointListPacketImpl(BreakpointSpecification... breakpoints) {
        this.breakpoints = breakpoints.clone();
    }

    public void dispatch(PacketHandler handler) {
        // Overload resolution picks the handler method for this packet type.
        handler.handle(this);
    }

    public DebuggingTag getType() {
        return DebuggingTag.BREAKPOINT_LIST_TAG;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(this.breakpoints.length);
        for (BreakpointSpecification breakpoint : this.breakpoints) {
            // The type byte is the enum ordinal, so reordering BreakpointType constants changes
            // which reader decodes each entry. It must precede the specification so that read can
            // pick the reader.
            out.writeByte(breakpoint.getType().ordinal());
            breakpoint.write(out);
        }
    }

    public void print(PrintStream stream) {
        stream.println(this.getType());
        for (BreakpointSpecification breakpoint : this.breakpoints) {
            // Each specification prints itself under the single tag line, in list order.
            breakpoint.print(stream);
        }
    }

    public BreakpointSpecification[] getBreakpoints() {
        // A copy is returned, so callers cannot change the list this packet writes.
        return this.breakpoints.clone();
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(DebuggingTag.payload(this));
    }

    @Override
    public boolean equals(Object obj) {
        // The cast is reached only after instanceof holds, and null gives false.
        return obj instanceof BreakpointListPacketImpl && Arrays.equals(DebuggingTag.payload(this), DebuggingTag.payload((BreakpointListPacketImpl) obj));
    }
}
