/*
 * The operation of a Node: its result type, how it prints the node, and how it simplifies it.
 * The default simplify simplifies the children; makeBoolean tells an operation that its int value
 * is used as a boolean.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public abstract class NodeOp {
  private Type type;

  public NodeOp(Type resultType) {
    this.type = resultType;
  }

  public Type getType() {
    return this.type;
  }

  public boolean isBoolean() {
    return this.type.getTypes()[0].equals("Z");
  }

  public abstract void printOn(Node node, NodePrinter stream, boolean mayNeedParen);

  /**
   * @return whether the node or one of its children was changed
   */
  public boolean simplify(final Node node, final MethodInfo method) {
    boolean changed = false;

    for (int i = 0; i < node.getNrOfChildren(); i++) {
      Node child = node.getChild(i);
      changed |= child.getOp().simplify(child, method);
    }

    return changed;
  }

  public void makeBoolean() {
    this.type = new Type("Z");
  }
}
