/*
 * Removes a hover expression, identified by its text and index, from the hover expressions of a
 * stack frame of a thread.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Removes a hover expression.
 */
public interface RemoveHoverExpressionPacket extends DebuggingPacket {

    /**
     * @return the thread identifier
     */
    long getThreadId();

    /**
     * @return the stack frame index
     */
    int getFrameIndex();

    /**
     * @return the expression text
     */
    String getExpression();

    /**
     * @return the index of the expression
     */
    int getExpressionIndex();
}
