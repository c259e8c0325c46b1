/*
 * An operation on child 0 written with a prefix and a suffix: negation, casts and instanceof.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class UnaryOp extends NodeOp {
  private final String prefix;
  private final String suffix;

  public UnaryOp(Type type, String prefix, String suffix) {
    super(type);
    this.prefix = prefix;
    this.suffix = suffix;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (mayNeedParen) {
      stream.print("(");
    }
    stream.print(this.prefix);
    node.getChild(0).printOn(stream, true);
    stream.print(this.suffix);
    if (mayNeedParen) {
      stream.print(")");
    }
  }
}
