/*
 * Reports that a node of the hover tip tree of a stack frame was expanded or collapsed. The nodes
 * are the path from the root to that node.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * Expansion of a node in the hover tip tree.
 */
public interface HoverExpressionExpansionPacket extends DebuggingPacket {

	/**
	 * @return the thread identifier
	 */
	long getThreadId();

	/**
	 * @return the stack frame index
	 */
	int getFrameIndex();

	/**
	 * @return <code>true</code> if expanded, <code>false</code> if collapsed
	 */
	boolean isExpanded();

	/**
	 * @return the path from the root to the node
	 */
	VariableTreeNode[] getNodes();
}
