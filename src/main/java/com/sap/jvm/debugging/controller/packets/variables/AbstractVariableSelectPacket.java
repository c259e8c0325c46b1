/*
 * Common part of the packets that report selected or deselected variables: thread id, stack frame
 * index, the selection flag and a two-level node array whose first index is the expression (or
 * hover tip) index. On the wire these are a long, an int, a boolean, then an int count of rows and
 * each row as an int count and that many nodes.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * The base class of the selection packets of the variable trees.
 */
public abstract class AbstractVariableSelectPacket implements DebuggingPacket {
	private final long threadId;
	private final int frameIndex;
	private final boolean isSelected;
	private final VariableTreeNodeImpl[][] nodes;

	protected AbstractVariableSelectPacket(DataInputStream in) throws IOException {
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		this.isSelected = in.readBoolean();
		this.nodes = new VariableTreeNodeImpl[DebuggingTag.readCount(in)][];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = AbstractVariableExpansionPacket.readNodes(in);
		}
	}

	protected AbstractVariableSelectPacket(long threadId, int frameIndex, boolean isSelected,
			VariableTreeNodeImpl[][] nodes) {
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.isSelected = isSelected;
		this.nodes = copy(nodes);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeLong(threadId);
		out.writeInt(frameIndex);
		out.writeBoolean(isSelected);
		out.writeInt(nodes.length);
		for (VariableTreeNodeImpl[] row : nodes) {
			AbstractVariableExpansionPacket.writeNodes(out, row);
		}
	}

	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + threadId);
		stream.println("    Stack frame index             : " + frameIndex);
		stream.println("    Selected                      : " + (isSelected ? "yes" : "no"));
		for (int i = 0; i < nodes.length; i++) {
			stream.println("    " + i + ". Nodes:");
			AbstractVariableExpansionPacket.printNodes(stream, "        ", nodes[i]);
		}
	}

	public long getThreadId() {
		return threadId;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public VariableTreeNode[][] getNodes() {
		return copy(nodes);
	}

	private static VariableTreeNodeImpl[][] copy(VariableTreeNodeImpl[][] nodes) {
		VariableTreeNodeImpl[][] copy = new VariableTreeNodeImpl[nodes.length][];
		for (int i = 0; i < nodes.length; i++) {
			copy[i] = nodes[i].clone();
		}
		return copy;
	}

	@Override
	public int hashCode() {
		return (int) (threadId ^ (threadId >> 32)) ^ frameIndex ^ (isSelected ? 0x40000000 : 0) ^ Arrays.deepHashCode(nodes);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractVariableSelectPacket other = (AbstractVariableSelectPacket) obj;
		return threadId == other.threadId && frameIndex == other.frameIndex
				&& isSelected == other.isSelected && Arrays.deepEquals(nodes, other.nodes);
	}
}
