/*
 * Request to set the expression of a watch-tree element; the thread id, frame index, expression
 * text and node path are stored and serialized by AbstractVariableSetExpressionPacket. read and
 * the public constructor both delegate to the superclass, so any change to the field order belongs
 * there. This class supplies only the tag and the handler overload.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sets the expression for an element in the watches tree. The element is set
 * with the expression specified in the <code>expression</code> argument.
 * 
 */
public final class ExpressionVariableSetExpressionPacketImpl extends AbstractVariableSetExpressionPacket implements
		ExpressionVariableSetExpressionPacket {

	public static ExpressionVariableSetExpressionPacketImpl read(DataInputStream in) throws IOException {
		return new ExpressionVariableSetExpressionPacketImpl(in);
	}

	private ExpressionVariableSetExpressionPacketImpl(DataInputStream in) throws IOException {
		super(in);
	}

	/**
	 * Creates a new <code>ExpressionVariableSetExpressionPacketImpl</code> packet for the variable
	 * specified by <code>nodes</code>.
	 */
	public ExpressionVariableSetExpressionPacketImpl(long threadId, int frameIndex, String expression, VariableTreeNodeImpl[] nodes) {
		super(threadId, frameIndex, expression, nodes);
	}

	/**
	 * Must stay in this class: in a superclass, this would have the superclass type and pick a
	 * different handle overload.
	 */
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EXPRESSION_VARIABLE_SET_EXPR_TAG;
	}

}
