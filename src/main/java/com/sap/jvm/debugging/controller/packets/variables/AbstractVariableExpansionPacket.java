/*
 * Common part of the packets that report an expanded or collapsed node of a variable tree: thread
 * id, stack frame index, the expansion flag and the node path. On the wire these are a long, an
 * int, a boolean, then an int count and that many nodes as VariableTreeNodeImpl writes them. The
 * static node helpers here are shared by the other abstract variable packets.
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
 * The base class of the expansion packets of the variable trees.
 */
public abstract class AbstractVariableExpansionPacket implements DebuggingPacket {
	private final long threadId;
	private final int frameIndex;
	private final boolean isExpanded;
	private final VariableTreeNodeImpl[] nodes;

	protected AbstractVariableExpansionPacket(DataInputStream in) throws IOException {
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
		this.isExpanded = in.readBoolean();
		this.nodes = readNodes(in);
	}

	protected AbstractVariableExpansionPacket(long threadId, int frameIndex, boolean isExpanded,
			VariableTreeNodeImpl[] nodes) {
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.isExpanded = isExpanded;
		this.nodes = nodes.clone();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeLong(threadId);
		out.writeInt(frameIndex);
		out.writeBoolean(isExpanded);
		writeNodes(out, nodes);
	}

	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + threadId);
		stream.println("    Stack frame index             : " + frameIndex);
		stream.println("    Expanded                      : " + (isExpanded ? "yes" : "no"));
		printNodes(stream, "    ", nodes);
	}

	public long getThreadId() {
		return threadId;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public VariableTreeNode[] getNodes() {
		return nodes.clone();
	}

	@Override
	public int hashCode() {
		return (int) (threadId ^ (threadId >> 32)) ^ frameIndex ^ (isExpanded ? 0x40000000 : 0) ^ Arrays.hashCode(nodes);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractVariableExpansionPacket other = (AbstractVariableExpansionPacket) obj;
		return threadId == other.threadId && frameIndex == other.frameIndex
				&& isExpanded == other.isExpanded && Arrays.equals(nodes, other.nodes);
	}

	/**
	 * Reads an int count and that many nodes.
	 */
	static VariableTreeNodeImpl[] readNodes(DataInputStream in) throws IOException {
		VariableTreeNodeImpl[] nodes = new VariableTreeNodeImpl[DebuggingTag.readCount(in)];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new VariableTreeNodeImpl(in);
		}
		return nodes;
	}

	static void writeNodes(DataOutputStream out, VariableTreeNodeImpl[] nodes) throws IOException {
		out.writeInt(nodes.length);
		for (VariableTreeNodeImpl node : nodes) {
			node.write(out);
		}
	}

	static void printNodes(PrintStream stream, String indent, VariableTreeNodeImpl[] nodes) {
		for (VariableTreeNodeImpl node : nodes) {
			node.print(stream, indent);
		}
	}
}
