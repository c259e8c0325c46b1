/*
 * Filter settings for the expression tree, with the four show flags held and serialized by
 * AbstractVariableFilterPacket; this class contributes only the packet tag and the dispatch to its
 * handler overload. Unlike LocalVariableFilterPacketImpl it adds no fields, so its stream holds
 * just what the superclass writes.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds the settings for visualizing expressions. All given properties result
 * in variables in expression tree. If a flag is <code>true</code> it will cause
 * VMI to disable filtering of associated variables.
 * 
 */
public final class ExpressionVariableFilterPacketImpl extends AbstractVariableFilterPacket implements
		ExpressionVariableFilterPacket {

	public static ExpressionVariableFilterPacketImpl read(DataInputStream in) throws IOException {
		return new ExpressionVariableFilterPacketImpl(in);
	}

	private ExpressionVariableFilterPacketImpl(DataInputStream in) throws IOException {
		super(in);
	}

	/**
	 * Creates a new <code>ExpressionVariableFilterPacketImpl</code> object.
	 */
	public ExpressionVariableFilterPacketImpl(boolean showStatics, boolean showConstants,
			boolean showSyntheticVariables, boolean showLogicalStructures) {
		super(showStatics, showConstants, showSyntheticVariables, showLogicalStructures);
	}

	/**
	 * Each subclass keeps its own dispatch because the handle overload is chosen from the static
	 * type of this.
	 */
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EXPRESSION_VARIABLE_FILTER_TAG;
	}
}
