/*
 * Replaces the watch expression at an index by a new one, evaluated in a stack frame of a thread.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Changes a watch expression.
 */
public interface ChangeExpressionPacket extends DebuggingPacket {

	/**
	 * @return the thread identifier
	 */
	long getThreadId();

	/**
	 * @return the stack frame index
	 */
	int getFrameIndex();

	/**
	 * @return the new expression
	 */
	String getNewExpression();

	/**
	 * @return the index of the expression to replace
	 */
	int getExpressionIndex();
}
