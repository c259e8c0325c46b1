/*
 * Carries a list of class names whose logical structure definitions are to be removed. The private
 * constructor reads an int count and then that many modified-UTF strings, the same layout write
 * produces. The public constructor copies the caller's array, so later changes to that array do
 * not affect the packet. print lists the names numbered from 0, and equals and hashCode depend on
 * the names and their order.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public final class RemoveLogicalStructuresPacketImpl implements RemoveLogicalStructurePacket {
    private final String[] classNames;

    public static RemoveLogicalStructuresPacketImpl read(DataInputStream in) throws IOException {
        return new RemoveLogicalStructuresPacketImpl(in);
    }

    private RemoveLogicalStructuresPacketImpl(DataInputStream in) throws IOException {
        // The count comes straight from the stream: zero gives an empty list and a negative value
        // throws NegativeArraySizeException.
        int size = in.readInt();
        this.classNames = new String[size];
        for (int i=0; i < size; i++) {
            this.classNames[i] = in.readUTF();
        }
    }

    public RemoveLogicalStructuresPacketImpl(String[] classNames) {
        this.classNames = classNames.clone();
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.REMOVE_LOGICAL_STRUCTURES_TAG;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(this.classNames.length);
        for (int i=0; i < this.classNames.length; i++) {
            out.writeUTF(this.classNames[i]);
        }
    }

    @Override
    public void print(PrintStream stream) {
        stream.println(this.getType());
        for (int i=0; i < this.classNames.length; i++) {
            stream.println("    " + i + ". Logical Structure Definition: " + this.classNames[i]);
        }
    }

    @Override
    public int getNumberOfLogicalStructures() {
        return this.classNames.length;
    }

    @Override
    public String getClassName(int index) {
        // The index must lie in 0 to getNumberOfLogicalStructures() - 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return this.classNames[index];
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.classNames);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        RemoveLogicalStructuresPacketImpl other = (RemoveLogicalStructuresPacketImpl)obj;
        // Arrays.equals compares element by element, with two nulls counting as equal, so order
        // matters: [A, B] does not equal [B, A].
        return Arrays.equals(this.classNames, other.classNames);
    }
}
