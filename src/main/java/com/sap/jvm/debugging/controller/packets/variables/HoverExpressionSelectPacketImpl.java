/*
 * Selection notice for variables in hover tips, with the thread id, frame index, selection flag
 * and two-level node array held and serialized by AbstractVariableSelectPacket. read passes the
 * stream to the superclass through the private constructor, and the public constructor passes its
 * arguments through unchanged. This class only fixes the tag and the handler overload.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Notifies the VMI about selections of variables in hover tips.
 * 
 */
public final class HoverExpressionSelectPacketImpl extends AbstractVariableSelectPacket
		implements HoverExpressionSelectPacket {

	public static HoverExpressionSelectPacketImpl read(DataInputStream in) throws IOException {
		return new HoverExpressionSelectPacketImpl(in);
	}

	private HoverExpressionSelectPacketImpl(DataInputStream in) throws IOException {
		super(in);
	}

	/**
	 * Creates a new <code>HoverExpressionSelectPacketImpl</code> packet for a thread specified
	 * by <code>threadId</code>. <code>frameIndex</code> is the index of the requested
	 * stack frame. <code>nodes</code> is the array of selected or deselected variables.
	 * <code>nodes</code> points to the array with the selected/deselected variable trees contained
	 * in hover tips. Index in <code>nodes</code> points to hover tip index. Value in <code>nodes</code>
	 * contains variable trees with the selected or deselected variables.
	 */
	public HoverExpressionSelectPacketImpl(long threadId, int frameIndex, boolean isSelected,
			VariableTreeNodeImpl[][] nodes) {
		super(threadId, frameIndex, isSelected, nodes);
	}

	/**
	 * handler.handle(this) resolves to the overload for this class at compile time, which is why
	 * every packet class repeats this one-line method.
	 */
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.HOVER_EXPRESSION_SELECT_TAG;
	}

}
