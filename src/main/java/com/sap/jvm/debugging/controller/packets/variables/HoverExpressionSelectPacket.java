/*
 * Reports that variables in the hover tip trees of a stack frame were selected or deselected.
 * The first index of the nodes is the hover tip index.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * Selection of nodes in the hover tip tree.
 */
public interface HoverExpressionSelectPacket extends DebuggingPacket {

	/**
	 * @return the thread identifier
	 */
	long getThreadId();

	/**
	 * @return the stack frame index
	 */
	int getFrameIndex();

	/**
	 * @return <code>true</code> if selected, <code>false</code> if deselected
	 */
	boolean isSelected();

	/**
	 * @return per hover tip index, the nodes of the selected or deselected variables
	 */
	VariableTreeNode[][] getNodes();
}
