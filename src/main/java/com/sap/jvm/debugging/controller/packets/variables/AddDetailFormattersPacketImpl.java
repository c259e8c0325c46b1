/*
 * Carries detail formatters as pairs of class name and expression. On the wire: an int count,
 * then per formatter the class name and the expression as modified-UTF strings. Equality goes by
 * the payload.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Holds formatters as two parallel arrays, where element i of one belongs to element i of the
 * other. read fills both from a stream and passes them to the constructor, and write emits them in
 * the same order. dispatch passes the packet to the handler overload for this type.
 */
public final class AddDetailFormattersPacketImpl implements AddDetailFormattersPacket {
    private final String[] classNames;
    private final String[] expressions;

    public static AddDetailFormattersPacketImpl read(DataInputStream in) throws IOException {
        // Both arrays are sized from the one count before any string is read, so the pairs stay
        // aligned.
        String[] classNames = new String[DebuggingTag.readCount(in)];
        String[] expressions = new String[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            // Each pair is read class name first, then expression; write has to keep this order or
            // a reader swaps the two.
            classNames[i] = in.readUTF();
            expressions[i] = in.readUTF();
        }
        return new AddDetailFormattersPacketImpl(classNames, expressions);
    }

    /**
     * @param classNames the class names
     * @param expressions the expression of each class name
     */
    public AddDetailFormattersPacketImpl(String[] classNames, String[] expressions) {
        // Unequal lengths are refused, so every index valid for one array is valid for the other;
        // for example, 2 names with 1 expression throws.
        if (classNames.length != expressions.length) {
            throw new IllegalArgumentException("Each class name needs an expression");
        }
        // The clones keep later changes to the caller's arrays from altering the packet's pairs.
        this.classNames = classNames.clone();
        this.expressions = expressions.clone();
    }

    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    public DebuggingTag getType() {
        return DebuggingTag.ADD_DETAIL_FORMATTERS_TAG;
    }

    public void write(DataOutputStream out) throws IOException {
        // The count comes first because read needs it before the pairs; with 0 formatters only the
        // count is written.
        out.writeInt(this.classNames.length);
        for (int i = 0; i < this.classNames.length; i++) {
            out.writeUTF(this.classNames[i]);
            out.writeUTF(this.expressions[i]);
        }
    }

    public void print(PrintStream stream) {
        stream.println(this.getType());
        for (int i = 0; i < this.classNames.length; i++) {
            stream.println("    " + i + ". Detail Formatter            : " + this.classNames[i] + " = " + this.expressions[i]);
        }
    }

    public int getNumberOfFormatters() {
        return this.classNames.length;
    }

    public String getClassName(int index) {
        // An index outside 0 to getNumberOfFormatters() - 1 throws ArrayIndexOutOfBoundsException,
        // and getExpression behaves the same.
        return this.classNames[index];
    }

    public String getExpression(int index) {
        return this.expressions[index];
    }

    @Override
    public int hashCode() {
        // The hash comes from the same DebuggingTag.payload array that equals compares, so the two
        // agree.
        return Arrays.hashCode(DebuggingTag.payload(this));
    }

    @Override
    public boolean equals(Object obj) {
        // Any object of another class, including null, fails the instanceof test and is unequal.
        return obj instanceof AddDetailFormattersPacketImpl && Arrays.equals(DebuggingTag.payload(this), DebuggingTag.payload((AddDetailFormattersPacketImpl) obj));
    }
}
