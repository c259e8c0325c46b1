/*
 * Removes a watch expression, identified by its text and index, from the watch expressions of a
 * stack frame of a thread.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Removes a watch expression.
 */
public interface RemoveExpressionPacket extends DebuggingPacket {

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
