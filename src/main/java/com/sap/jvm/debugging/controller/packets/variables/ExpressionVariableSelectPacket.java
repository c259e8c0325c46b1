/*
 * Reports that variables in the watch expression tree of a stack frame were selected or
 * deselected. The first index of the nodes is the expression index.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * Selection of nodes in the watch expression tree.
 */
public interface ExpressionVariableSelectPacket extends DebuggingPacket {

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
	 * @return per expression index, the nodes of the selected or deselected variables
	 */
	VariableTreeNode[][] getNodes();
}
