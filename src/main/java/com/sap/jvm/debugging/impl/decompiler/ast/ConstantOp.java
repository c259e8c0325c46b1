/*
 * A value given as fixed text: a literal, a class literal, a "new" not yet constructed, super or
 * this as a constructor call's target, or a variable the decompiler introduces. An int literal 0
 * or 1 used as a boolean prints as false or true.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ConstantOp extends NodeOp {
  private String text;

  public ConstantOp(Type type, String text) {
    super(type);
    this.text = text;
  }

  public String getText() {
    return this.text;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    stream.print(this.text);
  }

  @Override
  public void makeBoolean() {
    super.makeBoolean();
    if (this.text.equals("0")) {
      this.text = "false";
    }
    else if (this.text.equals("1")) {
      this.text = "true";
    }
  }
}
