/*
 * Describes the removal of a hover expression, keyed by thread id, stack frame index, expression
 * text and expression index. write emits the four fields as long, int, modified-UTF string and
 * int, and the private constructor used by read consumes them in exactly that order, so a change
 * to one side needs the same change on the other. Values are fixed at construction; the getters,
 * print, equals and hashCode only read them. Only getType and the dispatched handler overload
 * distinguish it from the plain expression removal packet.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class RemoveHoverExpressionPacketImpl implements RemoveHoverExpressionPacket {
    private final long threadId;
    private final int frameIndex;
    private final String expression;
    private final int index;

    public static RemoveHoverExpressionPacketImpl read(DataInputStream in) throws IOException {
        return new RemoveHoverExpressionPacketImpl(in);
    }

    /**
     * A stream that ends early makes one of these reads throw EOFException, so no partially filled
     * packet is ever returned.
     */
    private RemoveHoverExpressionPacketImpl(DataInputStream in) throws IOException {
        this.threadId = in.readLong();
        this.frameIndex = in.readInt();
        this.expression = in.readUTF();
        this.index = in.readInt();
    }

    public RemoveHoverExpressionPacketImpl(long threadId, int frameIndex, String expression, int index) {
        this.threadId = threadId;
        this.frameIndex = frameIndex;
        this.expression = expression;
        this.index = index;
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.REMOVE_HOVER_EXPRESSION_TAG;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeLong(this.threadId);
        out.writeInt(this.frameIndex);
        // writeUTF stores a two-byte length first, so an expression longer than 65535 encoded
        // bytes throws UTFDataFormatException, and null throws NullPointerException.
        out.writeUTF(this.expression);
        out.writeInt(this.index);
    }

    @Override
    public void print(PrintStream stream) {
        stream.println(this.getType());
        stream.println("    Thread identifier             : " + this.threadId);
        stream.println("    Stack frame index             : " + this.frameIndex);
        stream.println("    Expression                    : " + this.expression);
        stream.println("    Expression index              : " + this.index);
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
    public String getExpression() {
        return this.expression;
    }

    @Override
    public int getExpressionIndex() {
        return this.index;
    }

    @Override
    public int hashCode() {
        // For thread id 0x0000000500000003 the fold gives 5 ^ 3 = 6. Because all parts are
        // combined with XOR, swapping the frame index and expression index values leaves the hash
        // unchanged, while equals still tells the two apart.
        return (int)(this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ this.index ^
               (this.expression == null ? 0 : this.expression.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        RemoveHoverExpressionPacketImpl other = (RemoveHoverExpressionPacketImpl)obj;
        if (this.expression == null) {
            if (other.expression != null) {
                return false;
            }
        } else if (!this.expression.equals(other.expression)) {
            return false;
        }
        return this.threadId == other.threadId && this.frameIndex == other.frameIndex && this.index == other.index;
    }
}
