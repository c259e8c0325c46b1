/*
 * Carries a request to remove one watch expression, identified by thread id, stack frame index,
 * expression text and the expression's index. write emits thread id, frame index, expression and
 * index in that fixed order, and the private stream constructor reads them back in the same order,
 * so the two must change together. print gives a labeled dump. equals and hashCode compare all
 * four fields, and a null expression matches only another null.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class RemoveExpressionPacketImpl implements RemoveExpressionPacket {
    private final long threadId;
    private final int frameIndex;
    private final String expression;
    private final int index;

    public static RemoveExpressionPacketImpl read(DataInputStream in) throws IOException {
        return new RemoveExpressionPacketImpl(in);
    }

    private RemoveExpressionPacketImpl(DataInputStream in) throws IOException {
        this.threadId = in.readLong();
        this.frameIndex = in.readInt();
        this.expression = in.readUTF();
        this.index = in.readInt();
    }

    /**
     * No checks are made here; every value, including a null expression, is stored exactly as
     * given.
     */
    public RemoveExpressionPacketImpl(long threadId, int frameIndex, String expression, int index) {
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
        return DebuggingTag.REMOVE_EXPRESSION_TAG;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeLong(this.threadId);
        out.writeInt(this.frameIndex);
        // writeUTF throws NullPointerException for a null expression and prefixes a two-byte
        // length, so an expression whose encoded form exceeds 65535 bytes throws
        // UTFDataFormatException.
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
        // Folds the 64-bit thread id into 32 bits by XORing its high word into its low word. The
        // cast keeps only the low 32 bits, so the sign-extending shift makes no difference. For
        // example, 0x100000002 gives 1 ^ 2 = 3. Frame index, expression index and the expression's
        // hash (0 when null) are then XORed in.
        return (int)(this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ this.index ^
               (this.expression == null ? 0 : this.expression.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        RemoveExpressionPacketImpl other = (RemoveExpressionPacketImpl)obj;
        // Compares the expression in a null-aware way before the primitive fields, matching the
        // null handling in hashCode so that equal packets hash alike.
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
