/*
 * Selection notice for variables inside watch expressions, built on AbstractVariableSelectPacket.
 * That superclass holds the thread id, frame index, selection flag and the two-level node array,
 * and it handles their reading and writing. Both creation paths, read and the public constructor,
 * go straight to the superclass; this class only fixes the tag and the handler overload.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Notifies the VMI about selections of variables in expression tree.
 * 
 */
public final class ExpressionVariableSelectPacketImpl extends AbstractVariableSelectPacket
		implements ExpressionVariableSelectPacket {

	public static ExpressionVariableSelectPacketImpl read(DataInputStream in) throws IOException {
		return new ExpressionVariableSelectPacketImpl(in);
	}

	private ExpressionVariableSelectPacketImpl(DataInputStream in) throws IOException {
		super(in);
	}

	/**
	 * Creates a new <code>ExpressionVariableSelectPacketImpl</code> packet for a thread specified
	 * by <code>threadId</code>. <code>frameIndex</code> is the index of the requested
	 * stack frame. <code>nodes</code> is the array of selected or deselected variables.
	 * <code>nodes</code> points to the array with the selected/deselected variable trees contained
	 * in expressions. Index in <code>nodes</code> points to expression index. Value in <code>nodes</code>
	 * contains variable trees with the selected or deselected variables.
	 */
	public ExpressionVariableSelectPacketImpl(long threadId, int frameIndex, boolean isSelected,
			VariableTreeNodeImpl[][] nodes) {
		// The same superclass serves HoverExpressionSelectPacketImpl, so the two classes differ
		// only in their tag and dispatch target.
		super(threadId, frameIndex, isSelected, nodes);
	}

	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.EXPRESSION_VARIABLE_SELECT_TAG;
	}

}
