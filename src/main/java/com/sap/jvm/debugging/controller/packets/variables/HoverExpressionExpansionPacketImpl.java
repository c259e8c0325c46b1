/*
 * Expansion notice for the variable tree shown in a hover tip; it shares fields and stream layout
 * with the other expansion packets through AbstractVariableExpansionPacket. Only getType and
 * dispatch set it apart from the watch and local-variable versions.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Notifies the VMI about expansions in variable tree displayed in a hover tip.
 * 
 */
public final class HoverExpressionExpansionPacketImpl extends AbstractVariableExpansionPacket
		implements HoverExpressionExpansionPacket {
	
	public static HoverExpressionExpansionPacketImpl read(DataInputStream in) throws IOException {
		return new HoverExpressionExpansionPacketImpl(in);
	}

	private HoverExpressionExpansionPacketImpl(DataInputStream in) throws IOException {
		super(in);
	}

	/**
	 * Creates a new <code>HoverExpressionExpansionPacketImpl</code> packet for the variables
	 * specified by <code>nodes</code>.
	 */
	public HoverExpressionExpansionPacketImpl(long threadId, int frameIndex, boolean isExpanded,
			VariableTreeNodeImpl[] nodes) {
		// No fields are declared here; everything the packet carries is set up by the superclass
		// constructor.
		super(threadId, frameIndex, isExpanded, nodes);
	}
	
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}
	
	public DebuggingTag getType() {
		return DebuggingTag.HOVER_EXPRESSION_EXPANSION_TAG;
	}
	
}
