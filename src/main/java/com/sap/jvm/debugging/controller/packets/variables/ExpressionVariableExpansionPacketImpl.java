/*
 * Expansion notice for the watch tree. All fields and their wire format live in
 * AbstractVariableExpansionPacket, and this class adds only its own tag and dispatch. read goes
 * through the private constructor, which hands the stream straight to the superclass.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Notifies the VMI about expansions in watches.
 * 
 */
public final class ExpressionVariableExpansionPacketImpl extends AbstractVariableExpansionPacket
		implements ExpressionVariableExpansionPacket {
	
	public static ExpressionVariableExpansionPacketImpl read(DataInputStream in) throws IOException {
		return new ExpressionVariableExpansionPacketImpl(in);
	}

	private ExpressionVariableExpansionPacketImpl(DataInputStream in) throws IOException {
		super(in);
	}

	/**
	 * Creates a new <code>ExpressionVariableExpansionPacketImpl</code> packet for the variables
	 * specified by <code>nodes</code>.
	 */
	public ExpressionVariableExpansionPacketImpl(long threadId, int frameIndex, boolean isExpanded,
			VariableTreeNodeImpl[] nodes) {
		super(threadId, frameIndex, isExpanded, nodes);
	}
	
	/**
	 * Overridden here so that handler.handle(this) binds at compile time to the overload for this
	 * class rather than to one for the superclass.
	 */
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}
	
	public DebuggingTag getType() {
		return DebuggingTag.EXPRESSION_VARIABLE_EXPANSION_TAG;
	}
	
}
