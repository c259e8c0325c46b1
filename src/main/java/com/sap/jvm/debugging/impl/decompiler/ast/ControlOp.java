/*
 * A statement written as a prefix, the children separated by commas, and a suffix: return, throw,
 * goto, if ... goto, switch and monitor instructions.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ControlOp extends NodeOp {
  private final String prefix;
  private final String suffix;

  public ControlOp(String prefix, String suffix) {
    super(new Type("V"));
    this.prefix = prefix;
    this.suffix = suffix;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    stream.print(this.prefix);

    for (int i = 0; i < node.getNrOfChildren(); i++) {
      if (i != 0) {
        stream.print(", ");
      }
      node.getChild(i).printOn(stream, false);
    }

    stream.print(this.suffix);
  }
}
