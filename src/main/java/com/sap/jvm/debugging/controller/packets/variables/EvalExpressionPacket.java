/*
 * Asks for the watch expressions at the given indices to be evaluated again.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Evaluates watch expressions.
 */
public interface EvalExpressionPacket extends DebuggingPacket {

	/**
	 * @return the indices of the expressions to evaluate
	 */
	int[] getExpressionIndices();
}
