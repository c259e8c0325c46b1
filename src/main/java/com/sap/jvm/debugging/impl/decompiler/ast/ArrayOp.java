/*
 * An array operation: an element read "a[i]" or write "a[i] = v" (children array, index and
 * value), "a.length", or a new array whose children are the lengths of its first dimensions.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ArrayOp extends NodeOp {
  public static final int LOAD   = 0;
  public static final int STORE  = 1;
  public static final int LENGTH = 2;
  public static final int NEW    = 3;

  private final int       kind;

  /**
   * @param type the element type, for NEW the type of the new array
   */
  public ArrayOp(Type type, int kind) {
    super(type);
    this.kind = kind;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (this.kind == NEW) {
      stream.print("new " + getType().getArrayBaseType());

      for (int i = 0; i < node.getNrOfChildren(); i++) {
        stream.print("[");
        node.getChild(i).printOn(stream, false);
        stream.print("]");
      }
      for (int i = node.getNrOfChildren(); i < getType().getArrayDimension(); i++) {
        stream.print("[]");
      }
      return;
    }

    node.getChild(0).printOn(stream, true);
    if (this.kind == LENGTH) {
      stream.print(".length");
      return;
    }

    stream.print("[");
    node.getChild(1).printOn(stream, false);
    stream.print("]");
    if (this.kind == STORE) {
      stream.print(" = ");
      node.getChild(2).printOn(stream, false);
    }
  }
}
