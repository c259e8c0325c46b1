/*
 * One node of the expression trees the decompiler builds from the operand stack: an operation,
 * the bci of the instruction it stems from (-1 for values the decompiler introduces) and the nodes
 * the operation works on. Printing a node annotates its bci with the line it is printed on.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class Node {
  private final NodeOp op;
  private final int    bci;
  private final Node[] children;

  public Node(NodeOp op, int bci, Node... children) {
    this.op = op;
    this.bci = bci;
    this.children = children;
  }

  public NodeOp getOp() {
    return this.op;
  }

  public int getBci() {
    return this.bci;
  }

  public Node getChild(int index) {
    return this.children[index];
  }

  public int getNrOfChildren() {
    return this.children.length;
  }

  public void printOn(final NodePrinter stream, final boolean mayNeedParen) {
    if (this.bci >= 0) {
      stream.setAnnotation(this.bci);
    }
    this.op.printOn(this, stream, mayNeedParen);
  }
}
