/*
 * Sets a node of the local variable tree of a stack frame to a value given as text. The nodes are
 * the path from the root to that node.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * Sets a node of the local variable tree to a value.
 */
public interface LocalVariableSetPacket extends DebuggingPacket {

    /**
     * @return the thread identifier
     */
    long getThreadId();

    /**
     * @return the stack frame index
     */
    int getFrameIndex();

    /**
     * @return the value as text
     */
    String getValue();

    /**
     * @return the path from the root to the node
     */
    VariableTreeNode[] getNodePath();
}
