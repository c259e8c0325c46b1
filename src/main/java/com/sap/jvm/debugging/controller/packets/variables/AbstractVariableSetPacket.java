/*
 * Common part of the packets that set a variable-tree node to a value given as text (or, through
 * AbstractVariableSetExpressionPacket, as an expression): thread id, stack frame index, the text
 * and the path of nodes from the root to the node. On the wire these are a long, an int, the text
 * as modified UTF-8, then an int count and that many nodes.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Objects;

/**
 * The base class of the packets that set a node of a variable tree to a value given as text.
 */
public abstract class AbstractVariableSetPacket implements DebuggingPacket {
	private final long threadId;
	private final int frameIndex;
	private final String value;
	private final VariableTreeNodeImpl[] nodePath;

	protected AbstractVariableSetPacket(DataInputStream in) throws IOException {
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		this.value = in.readUTF();
		this.nodePath = AbstractVariableExpansionPacket.readNodes(in);
	}

	protected AbstractVariableSetPacket(long threadId, int frameIndex, String value,
			VariableTreeNodeImpl[] nodePath) {
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.value = value;
		this.nodePath = nodePath.clone();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeLong(threadId);
		out.writeInt(frameIndex);
		out.writeUTF(value);
		AbstractVariableExpansionPacket.writeNodes(out, nodePath);
	}

	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + threadId);
		stream.println("    Stack frame index             : " + frameIndex);
		stream.println(String.format("    %-30s: ", label()) + value);
		AbstractVariableExpansionPacket.printNodes(stream, "    ", nodePath);
	}

	public long getThreadId() {
		return threadId;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public String getValue() {
		return value;
	}

	public VariableTreeNode[] getNodePath() {
		return nodePath.clone();
	}

	/**
	 * @return what print calls the text
	 */
	String label() {
		return "Value";
	}

	@Override
	public int hashCode() {
		return (int) (threadId ^ (threadId >> 32)) ^ frameIndex ^ Objects.hashCode(value) ^ Arrays.hashCode(nodePath);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractVariableSetPacket other = (AbstractVariableSetPacket) obj;
		return threadId == other.threadId && frameIndex == other.frameIndex
				&& Objects.equals(value, other.value) && Arrays.equals(nodePath, other.nodePath);
	}
}
