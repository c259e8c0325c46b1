/*
 * Asks for the watch expression at a given position to be replaced, scoped to one thread and one
 * of its stack frames. The four fields travel in a fixed order: long thread id, int frame index,
 * UTF expression, int expression index. The stream constructor and write must keep that order in
 * step. Values never change after construction, and dispatch routes the packet to the handler
 * overload for this class.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The presentation layer sends this packet when a watch expression is to be
 * applied to the variable tree instead of the old one.
 * 
 */
public final class ChangeExpressionPacketImpl implements ChangeExpressionPacket {

	private final long threadId;
	private final int frameIndex;
	private final String newExpression;
	private final int index;

	/**
	 * Reads a <code>ChangeExpressionPacketImpl</code> from the specified data stream.
	 */
	public static ChangeExpressionPacketImpl read(DataInputStream in) throws IOException {
		return new ChangeExpressionPacketImpl(in);
	}

	/**
	 * Reads must follow write exactly; swapping any two of them would shift every later field.
	 */
	private ChangeExpressionPacketImpl(DataInputStream in) throws IOException {
		threadId = in.readLong();
		frameIndex = in.readInt();
		newExpression = in.readUTF();
		index = in.readInt();
	}

	/**
	 * Creates a new <code>ChangeExpressionPacketImpl</code> packet for a thread specified
	 * by <code>threadId</code>. <code>frameIndex</code> is the index of the requested
	 * stack frame. <code>newExpression</code> is the expression and <code>index</code>
	 * is the respective index of this expression.
	 */
	public ChangeExpressionPacketImpl(long threadId, int frameIndex, String newExpression,
			int index) {
		// newExpression is not checked here: hashCode and equals accept null, but write passes it
		// to writeUTF, which throws NullPointerException on null.
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.newExpression = newExpression;
		this.index = index;
	}

	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.CHANGE_EXPRESSION_TAG;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeLong(threadId);
		out.writeInt(frameIndex);
		out.writeUTF(newExpression);
		out.writeInt(index);
	}

	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + threadId);
		stream.println("    Stack frame index             : " + frameIndex);
		stream.println("    New expression                : " + newExpression);
		stream.println("    Expression index              : " + index);
	}

	public long getThreadId() {
		return threadId;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public String getNewExpression() {
		return newExpression;
	}

	public int getExpressionIndex() {
		return index;
	}

	public int hashCode() {
		// The cast folds the long id into an int by XOR of its upper and lower 32 bits, then XORs
		// in the other fields; for threadId 0x100000002, frameIndex 0, index 0 and a null
		// expression, 1 ^ 2 gives 3.
		return (int) (threadId >> 32 ^ threadId) ^ frameIndex ^ index ^ (newExpression == null ? 0 : newExpression.hashCode());
	}

	public boolean equals(Object obj) {
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		ChangeExpressionPacketImpl other = (ChangeExpressionPacketImpl) obj;
		// Null expressions count as equal to each other and unequal to any string; the numeric
		// fields are compared only after the expressions match.
		if (this.newExpression == null) {
			if (other.newExpression != null) {
				return false;
			}
		} else if (!newExpression.equals(other.newExpression)) {
			return false;
		}
		return this.threadId == other.threadId && this.frameIndex == other.frameIndex
				&& this.index == other.index;
	}

}
