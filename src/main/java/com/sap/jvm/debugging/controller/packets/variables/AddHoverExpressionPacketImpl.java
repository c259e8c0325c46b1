/*
 * Describes the addition of a hover expression, keyed by thread id, stack frame index, expression
 * text and expression index; written as long, int, modified-UTF string and int, the layout of the
 * hover expression removal packet. Equality goes by the payload.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Holds an immutable value of four fields. read takes them from the stream in constructor argument
 * order, and write emits them in that same order. dispatch hands the packet to the handler's
 * overload for this type, and print lists the fields one per labelled line.
 */
public final class AddHoverExpressionPacketImpl implements AddHoverExpressionPacket {
    private final long threadId;
    private final int frameIndex;
    private final String expression;
    private final int index;

    public static AddHoverExpressionPacketImpl read(DataInputStream in) throws IOException {
        // Java evaluates arguments left to right, so the reads happen as long, int, UTF, int,
        // matching write; reordering the constructor parameters would change the wire format.
        return new AddHoverExpressionPacketImpl(in.readLong(), in.readInt(), in.readUTF(), in.readInt());
    }

    /**
     * The constructor does no checks, so a null expression is kept here and only fails later in
     * write, since writeUTF of null throws NullPointerException.
     */
    public AddHoverExpressionPacketImpl(long threadId, int frameIndex, String expression, int index) {
        this.threadId = threadId;
        this.frameIndex = frameIndex;
        this.expression = expression;
        this.index = index;
    }

    public void dispatch(PacketHandler handler) {
        // The overload of handle is chosen at compile time from this class's type.
        handler.handle(this);
    }

    public DebuggingTag getType() {
        return DebuggingTag.ADD_HOVER_EXPRESSION_TAG;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeLong(this.threadId);
        out.writeInt(this.frameIndex);
        out.writeUTF(this.expression);
        // The expression index is written last, after the text, as read expects.
        out.writeInt(this.index);
    }

    public void print(PrintStream stream) {
        stream.println(this.getType());
        stream.println("    Thread identifier             : " + this.threadId);
        stream.println("    Stack frame index             : " + this.frameIndex);
        stream.println("    Expression                    : " + this.expression);
        stream.println("    Expression index              : " + this.index);
    }

    public long getThreadId() {
        return this.threadId;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    public String getExpression() {
        return this.expression;
    }

    public int getExpressionIndex() {
        return this.index;
    }

    @Override
    public int hashCode() {
        // The hash comes from the same DebuggingTag.payload array that equals compares, so equal
        // packets hash alike.
        return Arrays.hashCode(DebuggingTag.payload(this));
    }

    @Override
    public boolean equals(Object obj) {
        // An object of another class, or null, fails instanceof and is unequal even if its fields
        // match.
        return obj instanceof AddHoverExpressionPacketImpl && Arrays.equals(DebuggingTag.payload(this), DebuggingTag.payload((AddHoverExpressionPacketImpl) obj));
    }
}
