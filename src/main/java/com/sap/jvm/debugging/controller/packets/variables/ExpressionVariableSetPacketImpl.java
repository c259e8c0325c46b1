/*
 * Request to set the value of a watch-tree element; the thread id, frame index, value text and
 * node path are stored and serialized by AbstractVariableSetPacket. This class adds
 * EXPRESSION_VARIABLE_SET_TAG and routes itself to the matching handler overload.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sets the value for an element in the watch tree. The element is set
 * with the value specified in the <code>value</code> argument.
 * 
 */
public final class ExpressionVariableSetPacketImpl extends AbstractVariableSetPacket
		implements ExpressionVariableSetPacket {

	public static ExpressionVariableSetPacketImpl read(DataInputStream in) throws IOException {
		return new ExpressionVariableSetPacketImpl(in);
	}

	private ExpressionVariableSetPacketImpl(DataInputStream in) throws IOException {
		super(in);
	}

	/**
	 * Creates a new <code>ExpressionVariableSetPacketImpl</code> packet for the variable
	 * specified by <code>nodes</code>.
	 */
	public ExpressionVariableSetPacketImpl(long threadId, int frameIndex, String value, VariableTreeNodeImpl[] nodes) {
		// value is handed on unchanged; any checking or copying is left to the superclass.
		super(threadId, frameIndex, value, nodes);
	}

	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EXPRESSION_VARIABLE_SET_TAG;
	}

}
