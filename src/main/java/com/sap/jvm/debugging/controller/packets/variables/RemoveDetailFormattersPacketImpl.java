/*
 * Carries a list of class names whose detail formatters are to be removed. On the wire the list is
 * an int count followed by that many modified-UTF strings, written by write and read back in the
 * same order by the private constructor. print renders a numbered list for diagnostics. Equality
 * and hashing go by the array contents, so two packets with the same names in the same order are
 * equal.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public final class RemoveDetailFormattersPacketImpl implements RemoveDetailFormattersPacket {
    /**
     * The array never leaves this object; getClassName hands out single elements only.
     */
    private final String[] classNames;

    public static RemoveDetailFormattersPacketImpl read(DataInputStream in) throws IOException {
        return new RemoveDetailFormattersPacketImpl(in);
    }

    private RemoveDetailFormattersPacketImpl(DataInputStream in) throws IOException {
        // A negative count makes the array allocation throw NegativeArraySizeException, and a
        // count of zero yields an empty list.
        int size = in.readInt();
        this.classNames = new String[size];
        for (int i=0; i < size; i++) {
            this.classNames[i] = in.readUTF();
        }
    }

    public RemoveDetailFormattersPacketImpl(String[] classNames) {
        // Cloning keeps later changes to the caller's array from altering the packet; a null array
        // throws NullPointerException here.
        this.classNames = classNames.clone();
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.REMOVE_DETAIL_FORMATTERS_TAG;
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
            stream.println("    " + i + ". Detail Formatter            : " + this.classNames[i]);
        }
    }

    @Override
    public int getNumberOfFormatters() {
        return this.classNames.length;
    }

    @Override
    public String getClassName(int index) {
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
        RemoveDetailFormattersPacketImpl other = (RemoveDetailFormattersPacketImpl)obj;
        return Arrays.equals(this.classNames, other.classNames);
    }
}
