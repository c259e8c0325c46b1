/*
 * Common part of the packets that set a variable-tree node to the value of an expression: the
 * fields and the stream layout of AbstractVariableSetPacket, with the expression as the value text.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The base class of the packets that set a node of a variable tree to the value of an expression.
 */
public abstract class AbstractVariableSetExpressionPacket extends AbstractVariableSetPacket {

	protected AbstractVariableSetExpressionPacket(DataInputStream in) throws IOException {
		super(in);
	}

	protected AbstractVariableSetExpressionPacket(long threadId, int frameIndex, String expression,
			VariableTreeNodeImpl[] nodePath) {
		super(threadId, frameIndex, expression, nodePath);
	}

	public String getExpression() {
		return getValue();
	}

	@Override
	String label() {
		return "Expression";
	}
}
