/*
 * Identifies one node of a variable tree as the frontend sees it: the node's field index in its
 * parent, its name, the id of the object it shows and whether it is synthetic.
 */
package com.sap.jvm.debugging.presentation;

/**
 * A node of a variable tree.
 */
public interface VariableTreeNode {

  /**
   * @return the index of the node among its parent's fields
   */
  int getIndex();

  /**
   * @return the name of the variable
   */
  String getName();

  /**
   * @return the id of the object shown by the node
   */
  long getObjectId();

  /**
   * @return whether the node is synthetic, so its object id does not identify it
   */
  boolean isSynthetic();
}
