/*
 * Sets a node of the watch expression tree of a stack frame to the value of an expression. The
 * nodes are the path from the root to that node.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * Sets a node of the watch expression tree to the value of an expression.
 */
public interface ExpressionVariableSetExpressionPacket extends DebuggingPacket {

	/**
	 * @return the thread identifier
	 */
	long getThreadId();

	/**
	 * @return the stack frame index
	 */
	int getFrameIndex();

	/**
	 * @return the expression
	 */
	String getExpression();

	/**
	 * @return the path from the root to the node
	 */
	VariableTreeNode[] getNodePath();
}
