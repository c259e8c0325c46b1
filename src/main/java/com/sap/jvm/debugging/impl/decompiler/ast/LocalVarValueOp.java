/*
 * Reads a local variable; it prints the name the method's local variable table gives the slot at
 * the node's bci.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class LocalVarValueOp extends NodeOp {
  private final int slot;

  public LocalVarValueOp(Type type, int slot) {
    super(type);
    this.slot = slot;
  }

  public int getSlot() {
    return this.slot;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    stream.print(stream.getMethod().getVariableName(node.getBci(), this.slot));
  }
}
