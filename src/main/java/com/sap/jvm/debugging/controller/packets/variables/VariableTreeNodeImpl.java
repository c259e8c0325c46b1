/*
 * Represents one entry of the node arrays carried by the variable packets: a position index, a
 * name, an object id and a synthetic flag. write serializes the entry, and the public stream
 * constructor rebuilds it by reading the same four fields in the same order (int, UTF string,
 * long, boolean). Unlike the packets, it has no static read. print writes one indented line, and
 * equals and hashCode cover all four fields.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.presentation.VariableTreeNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class VariableTreeNodeImpl implements VariableTreeNode {
    private final int index;
    private final String name;
    private final long id;
    private final boolean synthetic;

    /**
     * Reads must stay in step with write; reordering either side would shift every following field
     * in the stream.
     */
    public VariableTreeNodeImpl(DataInputStream in) throws IOException {
        this.index = in.readInt();
        this.name = in.readUTF();
        this.id = in.readLong();
        this.synthetic = in.readBoolean();
    }

    public VariableTreeNodeImpl(int index, String name, long id, boolean synthetic) {
        this.index = index;
        this.name = name;
        this.id = id;
        this.synthetic = synthetic;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(this.index);
        out.writeUTF(this.name);
        out.writeLong(this.id);
        out.writeBoolean(this.synthetic);
    }

    public void print(PrintStream stream, String indent) {
        // With a two-space indent, index 2, name count, synthetic true and id 17, this prints "
        // 2. count (s id=17)". Without the flag the "s " is dropped, giving "(id=17)".
        stream.format("%s%d. %s (%sid=%d)",
                      indent, this.index, this.name, this.synthetic ? "s " : "", this.id);
        stream.println();
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getObjectId() {
        return this.id;
    }

    @Override
    public boolean isSynthetic() {
        return this.synthetic;
    }

    @Override
    public int hashCode() {
        int prime = 37;
        int result = 1;
        // Accumulates result = 37 * result + fieldHash for each field. The id is folded high word
        // into low word as Long.hashCode does, and 1231/1237 are the values Boolean.hashCode gives
        // for true and false.
        result = prime * result + (int)(this.id ^ (this.id >>> 32));
        result = prime * result + this.index;
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + (this.synthetic ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VariableTreeNodeImpl other = (VariableTreeNodeImpl)obj;
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        return this.id == other.id &&
               this.index == other.index &&
               this.synthetic == other.synthetic;
    }
}
