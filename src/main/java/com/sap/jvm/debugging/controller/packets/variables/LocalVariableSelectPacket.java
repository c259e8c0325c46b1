/*
 * Reports that variables in the local variable tree of a stack frame were selected or
 * deselected.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * Selection of nodes in the local variable tree.
 */
public interface LocalVariableSelectPacket extends DebuggingPacket {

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
     * @return the nodes of the selected or deselected variables
     */
    VariableTreeNode[][] getNodes();
}
