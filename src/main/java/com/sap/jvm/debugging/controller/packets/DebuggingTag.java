/*
 * Names every packet kind of the frontend protocol and knows how to read each one. A frame on the
 * wire is one byte holding the tag's ordinal, an int payload length and the payload as the
 * packet's write produced it. readPacket reads the whole payload first and hands the tag's reader
 * a stream over exactly that payload, because several readers use available() to detect optional
 * trailing fields. New kinds are appended, so existing ordinals keep their meaning.
 */
package com.sap.jvm.debugging.controller.packets;

import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddHoverExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddLogicalStructuresPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ChangeExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveHoverExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveLogicalStructuresPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacketImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The kinds of debugging packets. The wire id of a tag is its ordinal.
 */
public enum DebuggingTag {
    CONNECT_TAG(ConnectPacketImpl::read),
    CONNECT_TO_PID_TAG(ConnectToPidPacketImpl::read),
    EXIT_VM_TAG(ExitVmPacketImpl::read),
    HOT_CODE_REPLACEMENT_TAG(HotCodeReplacementPacketImpl::read),
    REFRESH_TAG(RefreshPacketImpl::read),
    REQUEST_DISASSEMBLY_BY_NAME_TAG(RequestDisassemblyByNamePacketImpl::read),
    REQUEST_DISASSEMBLY_BY_THREAD_TAG(RequestDisassemblyByThreadPacketImpl::read),
    RESUME_ALL_THREADS_TAG(ResumeAllThreadsPacketImpl::read),
    RESUME_THREAD_TAG(ResumeThreadPacketImpl::read),
    SHUTDOWN_TAG(ShutdownPacketImpl::read),
    START_DEBUGGING(StartDebuggingPacketImpl::read),
    STEP_THREAD_TAG(StepThreadPacketImpl::read),
    SUSPEND_ALL_THREADS_TAG(SuspendAllThreadsPacketImpl::read),
    SUSPEND_THREAD_TAG(SuspendThreadPacketImpl::read),
    THREAD_LIST_FILTER_TAG(ThreadListFilterPacketImpl::read),
    THREAD_LIST_SELECT_TAG(ThreadListSelectPacketImpl::read),
    SKIP_ALL_BREAKPOINTS(SkipAllBreakpointsPacketImpl::read),
    ADD_LOGICAL_STRUCTURES_TAG(AddLogicalStructuresPacketImpl::read),
    CHANGE_EXPRESSION_TAG(ChangeExpressionPacketImpl::read),
    EVAL_EXPRESSION_TAG(EvalExpressionPacketImpl::read),
    EXPRESSION_VARIABLE_EXPANSION_TAG(ExpressionVariableExpansionPacketImpl::read),
    EXPRESSION_VARIABLE_FILTER_TAG(ExpressionVariableFilterPacketImpl::read),
    EXPRESSION_VARIABLE_SELECT_TAG(ExpressionVariableSelectPacketImpl::read),
    EXPRESSION_VARIABLE_SET_EXPR_TAG(ExpressionVariableSetExpressionPacketImpl::read),
    EXPRESSION_VARIABLE_SET_TAG(ExpressionVariableSetPacketImpl::read),
    HOVER_EXPRESSION_EXPANSION_TAG(HoverExpressionExpansionPacketImpl::read),
    HOVER_EXPRESSION_SELECT_TAG(HoverExpressionSelectPacketImpl::read),
    LOCAL_VARIABLE_EXPANSION_TAG(LocalVariableExpansionPacketImpl::read),
    LOCAL_VARIABLE_FILTER_TAG(LocalVariableFilterPacketImpl::read),
    LOCAL_VARIABLE_SELECT_TAG(LocalVariableSelectPacketImpl::read),
    LOCAL_VARIABLE_SET_EXPR_TAG(LocalVariableSetExpressionPacketImpl::read),
    LOCAL_VARIABLE_SET_TAG(LocalVariableSetPacketImpl::read),
    REMOVE_DETAIL_FORMATTERS_TAG(RemoveDetailFormattersPacketImpl::read),
    REMOVE_EXPRESSION_TAG(RemoveExpressionPacketImpl::read),
    REMOVE_HOVER_EXPRESSION_TAG(RemoveHoverExpressionPacketImpl::read),
    REMOVE_LOGICAL_STRUCTURES_TAG(RemoveLogicalStructuresPacketImpl::read),
    MESSAGE_TAG(MessagePacketImpl::read),
    THREAD_LIST_TAG(ThreadListPacketImpl::read),
    VARIABLE_TREE_TAG(VariableTreePacketImpl::read),
    DISASSEMBLED_CLASS_TAG(DisassembledClassPacketImpl::read),
    BREAKPOINT_LIST_TAG(BreakpointListPacketImpl::read),
    ADD_HOVER_EXPRESSION_TAG(AddHoverExpressionPacketImpl::read),
    ADD_DETAIL_FORMATTERS_TAG(AddDetailFormattersPacketImpl::read);

    /**
     * Reads one packet of a kind from a stream over its payload.
     */
    public interface Reader {
        DebuggingPacket read(DataInputStream in) throws IOException;
    }

    private static final DebuggingTag[] TAGS = values();

    private final Reader reader;

    private DebuggingTag(final Reader reader) {
        this.reader = reader;
    }

    /**
     * Reads a packet of this kind.
     *
     * @param in  a data stream holding exactly the packet's payload
     * @return    the packet
     *
     * @throws IOException if a read error occurs
     */
    public DebuggingPacket read(final DataInputStream in) throws IOException {
        return this.reader.read(in);
    }

    /**
     * Writes one frame: the tag ordinal as a byte, the payload length as an int and the payload.
     * The stream is not flushed.
     *
     * @param out     the data stream
     * @param packet  the packet
     *
     * @throws IOException if a write error occurs
     */
    public static void writePacket(final DataOutputStream out, final DebuggingPacket packet) throws IOException {
        final ByteArrayOutputStream payload = new ByteArrayOutputStream();
        packet.write(new DataOutputStream(payload));
        out.writeByte(packet.getType().ordinal());
        out.writeInt(payload.size());
        payload.writeTo(out);
    }

    /**
     * Reads one frame as written by {@link #writePacket}.
     *
     * @param in  the data stream
     * @return    the packet, or <code>null</code> if the stream ends before a tag byte
     *
     * @throws IOException if a read error occurs, the stream ends inside a frame or the tag or
     *                     length is invalid
     */
    public static DebuggingPacket readPacket(final DataInputStream in) throws IOException {
        final int id = in.read();
        if (id < 0) {
            return null;
        }
        if (id >= TAGS.length) {
            throw new IOException("Unknown packet tag: " + id);
        }
        final int length = in.readInt();
        if (length < 0) {
            throw new IOException("Invalid packet length: " + length);
        }
        // readNBytes grows its buffer as bytes arrive, so a bogus length cannot force a huge
        // allocation before the stream runs dry.
        final byte[] payload = in.readNBytes(length);
        if (payload.length < length) {
            throw new EOFException("Packet " + TAGS[id] + " truncated after " + payload.length + " of " + length + " bytes");
        }
        return TAGS[id].read(new DataInputStream(new ByteArrayInputStream(payload)));
    }

    /**
     * @return the payload of the packet as its write produces it; the packets added last compare
     *         by it
     */
    public static byte[] payload(final DebuggingPacket packet) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            packet.write(new DataOutputStream(bytes));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads an element count; one that is negative or exceeds the bytes left of the payload is an
     * IOException, so no bogus count allocates much.
     */
    public static int readCount(final DataInputStream in) throws IOException {
        final int count = in.readInt();
        if (count < 0 || count > in.available()) {
            throw new IOException("Invalid count: " + count);
        }
        return count;
    }

    /**
     * Reads an enum constant written as one byte holding its ordinal.
     */
    public static <E extends Enum<E>> E readEnum(final DataInputStream in, final E[] values) throws IOException {
        final int ordinal = in.readUnsignedByte();
        if (ordinal >= values.length) {
            throw new IOException("Invalid " + values[0].getDeclaringClass().getSimpleName() + ": " + ordinal);
        }
        return values[ordinal];
    }
}
