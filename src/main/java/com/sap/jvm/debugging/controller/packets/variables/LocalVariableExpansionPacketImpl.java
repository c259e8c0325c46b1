/*
 * Expansion notice for the local-variable tree of a stack frame. It is one of three thin
 * subclasses of AbstractVariableExpansionPacket that differ only in tag and handler overload.
 * Reading goes through the private constructor into the superclass, which owns the stream layout.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Notifies the VMI about expansions in local variables.
 * 
 */
public final class LocalVariableExpansionPacketImpl extends AbstractVariableExpansionPacket
		implements LocalVariableExpansionPacket {
	
	public static LocalVariableExpansionPacketImpl read(DataInputStream in) throws IOException {
		return new LocalVariableExpansionPacketImpl(in);
	}

	private LocalVariableExpansionPacketImpl(DataInputStream in) throws IOException {
		super(in);
	}

	/**
	 * Creates a new <code>LocalVariableExpansionPacketImpl</code> packet for the variables
	 * specified by <code>nodes</code>.
	 */
	public LocalVariableExpansionPacketImpl(long threadId, int frameIndex, boolean isExpanded,
			VariableTreeNodeImpl[] nodes) {
		super(threadId, frameIndex, isExpanded, nodes);
	}
	
	/**
	 * Overload selection uses the static type of this, so this override is what routes the packet
	 * to the handle overload for this class.
	 */
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}
	
	public DebuggingTag getType() {
		return DebuggingTag.LOCAL_VARIABLE_EXPANSION_TAG;
	}
	
}
