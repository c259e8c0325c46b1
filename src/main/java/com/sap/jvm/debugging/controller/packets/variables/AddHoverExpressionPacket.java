/*
 * Adds a hover expression, the text under the mouse, to the hover expressions of a stack frame of
 * a thread; at the index of an existing one it replaces that one.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Adds a hover expression.
 */
public interface AddHoverExpressionPacket extends DebuggingPacket {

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
     * @return the index of the expression: the number of hover expressions to add one
     */
    int getExpressionIndex();
}
