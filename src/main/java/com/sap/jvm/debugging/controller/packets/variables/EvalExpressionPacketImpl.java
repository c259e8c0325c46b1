/*
 * Asks for a set of watch expressions, named by their indices, to be evaluated. On the wire it is
 * an int count followed by that many int indices; write produces them and the private stream
 * constructor reads them back in the same order. dispatch routes the packet to the handler
 * overload for this class.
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
 * The presentation layer sends this packet when a watch expression is to be
 * evaluated.
 * 
 */
public class EvalExpressionPacketImpl implements EvalExpressionPacket {

	private final int[] expressionIndices;

	/**
	 * Reads an <code>EvalExpressionPacketImpl</code> from the specified data stream.
	 */
	public static EvalExpressionPacketImpl read(DataInputStream in) throws IOException {
		return new EvalExpressionPacketImpl(in);
	}

	private EvalExpressionPacketImpl(DataInputStream in) throws IOException {
		// The leading count sizes the array; a negative count throws NegativeArraySizeException,
		// and an empty array is allowed and round-trips as a count of 0.
		expressionIndices = new int[in.readInt()];
		for (int i = 0; i < expressionIndices.length; i++) {
			expressionIndices[i] = in.readInt();
		}
	}

	/**
	 * Creates a new <code>EvalExpressionPacketImpl</code> packet for expressions specified
	 * by <code>expressionIndices</code>
	 */
	public EvalExpressionPacketImpl(int[] expressionIndices) {
		// The array is kept as given, and getExpressionIndices returns that same array, so the
		// caller and the packet share it; write needs it to be non-null.
		this.expressionIndices = expressionIndices;
	}

	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EVAL_EXPRESSION_TAG;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(expressionIndices.length);
		for (int index : expressionIndices) {
			out.writeInt(index);
		}
	}

	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Expression indices: " + Arrays.toString(expressionIndices));
	}

	public int hashCode() {
		return Arrays.hashCode(expressionIndices);
	}

	public boolean equals(Object obj) {
		// Equality and hashCode both compare indices element by element and in order, so {1, 2}
		// and {2, 1} are different packets.
		if (obj instanceof EvalExpressionPacketImpl) {
			return Arrays.equals(((EvalExpressionPacketImpl) obj).expressionIndices,
					expressionIndices);
		}
		return false;
	}

	public int[] getExpressionIndices() {
		return expressionIndices;
	}
}
