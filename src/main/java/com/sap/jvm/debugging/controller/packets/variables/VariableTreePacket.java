/*
 * One variable tree as the backend's model shows it: the locals, the watch expressions or the
 * hover expressions of a thread's frame, as the visible nodes in depth-first order.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * A variable tree, sent by the backend.
 */
public interface VariableTreePacket extends DebuggingPacket {

    enum Tree {
        LOCALS, EXPRESSIONS, HOVER
    }

    /** Flags of {@link Node#flags()}. */
    int STATIC = 1, FINAL = 2, SYNTHETIC = 4, SETTABLE = 8, HAS_CHILDREN = 16, EXPANDED = 32, SELECTED = 64,
            EVALUATION_FAILED = 128;

    /**
     * A visible node, depth 0 for a root (an expression tree's roots are its expressions), followed
     * by the children of an expanded node. detail is the detail text of a selected node, else empty.
     */
    record Node(int depth, int index, String name, long objectId, int flags, String declaredType,
            String concreteType, String value, String detail) {

        /**
         * @return the element naming this node in the node path of a variable packet
         */
        public VariableTreeNodeImpl toPathElement() {
            return new VariableTreeNodeImpl(index, name, objectId, (flags & SYNTHETIC) != 0);
        }
    }

    Tree getTree();

    /**
     * @return the thread shown, 0 for none
     */
    long getThreadId();

    /**
     * @return the frame shown, negative for the top frame
     */
    int getFrameIndex();

    /**
     * @return the visible nodes, none if the tree shows no frame
     */
    Node[] getNodes();
}
