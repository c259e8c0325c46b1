/*
 * Carries a variable tree to the frontend. On the wire: the tree's ordinal as a byte, long thread
 * id, int frame index, an int count of nodes, each as int depth, int index, UTF name, long object
 * id, int flags and UTF declared type, concrete type, value and detail (null texts as empty
 * ones). Equality goes by the payload. The backend never receives it, so dispatch does nothing.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Objects;

public final class VariableTreePacketImpl implements VariableTreePacket {
    private final Tree tree;
    private final long threadId;
    private final int frameIndex;
    private final Node[] nodes;

    public static VariableTreePacketImpl read(DataInputStream in) throws IOException {
        Tree tree = DebuggingTag.readEnum(in, Tree.values());
        long threadId = in.readLong();
        int frameIndex = in.readInt();
        Node[] nodes = new Node[DebuggingTag.readCount(in)];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new Node(in.readInt(), in.readInt(), in.readUTF(), in.readLong(), in.readInt(), in.readUTF(),
                    in.readUTF(), in.readUTF(), in.readUTF());
        }
        return new VariableTreePacketImpl(tree, threadId, frameIndex, nodes);
    }

    public VariableTreePacketImpl(Tree tree, long threadId, int frameIndex, Node[] nodes) {
        this.tree = tree;
        this.threadId = threadId;
        this.frameIndex = frameIndex;
        this.nodes = nodes.clone();
    }

    public void dispatch(PacketHandler handler) {
    }

    public DebuggingTag getType() {
        return DebuggingTag.VARIABLE_TREE_TAG;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(this.tree.ordinal());
        out.writeLong(this.threadId);
        out.writeInt(this.frameIndex);
        out.writeInt(this.nodes.length);
        for (Node node : this.nodes) {
            out.writeInt(node.depth());
            out.writeInt(node.index());
            out.writeUTF(node.name());
            out.writeLong(node.objectId());
            out.writeInt(node.flags());
            for (String text : new String[] {node.declaredType(), node.concreteType(), node.value(), node.detail()}) {
                out.writeUTF(Objects.toString(text, ""));
            }
        }
    }

    public void print(PrintStream stream) {
        stream.println(this.getType() + " " + this.tree + " of " + this.threadId + "/" + this.frameIndex);
        for (Node node : this.nodes) {
            stream.println("    " + "  ".repeat(node.depth()) + node.index() + ". " + node.name() + " = " + node.value()
                    + " (" + node.concreteType() + ", id=" + node.objectId() + ", flags=" + node.flags() + ") " + node.detail());
        }
    }

    public Tree getTree() {
        return this.tree;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    public Node[] getNodes() {
        return this.nodes.clone();
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(DebuggingTag.payload(this));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VariableTreePacketImpl && Arrays.equals(DebuggingTag.payload(this), DebuggingTag.payload((VariableTreePacketImpl) obj));
    }
}
