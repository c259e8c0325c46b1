/*
 * An infix operation on children 0 and 1: arithmetic, shifts, bit operations, comparisons, and
 * "=" for the variables the decompiler introduces. The operator "cmp" stands for lcmp, fcmp and
 * dcmp, which the following if instruction turns into a comparison. simplify prints a boolean
 * compared with 0 as "b" or "!b".
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public class BinaryOp extends NodeOp {
  private static final String COMPOUND_OPERATORS = " + - * / % << >> >>> & | ^ ";

  private String              operator;
  /**
   * Set by simplify when only child 0 is printed, after operator as a prefix.
   */
  private boolean             isUnary;

  public BinaryOp(Type type, String operator) {
    super(type);
    this.operator = operator;
  }

  public String getOperator() {
    return this.operator;
  }

  /**
   * @return the operator if "x = x op y" may be written "x op= y", else null
   */
  public String getCompoundOperator() {
    return !this.isUnary && COMPOUND_OPERATORS.contains(" " + this.operator + " ") ? this.operator : null;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (this.isUnary) {
      stream.print(this.operator);
      node.getChild(0).printOn(stream, !this.operator.isEmpty());
      return;
    }

    if (mayNeedParen) {
      stream.print("(");
    }
    printOperand(node.getChild(0), stream);
    stream.print(" " + this.operator + " ");
    printOperand(node.getChild(1), stream);
    if (mayNeedParen) {
      stream.print(")");
    }
  }

  private static void printOperand(final Node operand, final NodePrinter stream) {
    // Casts, negation and instanceof bind more tightly than any infix operator.
    operand.printOn(stream, !(operand.getOp() instanceof UnaryOp));
  }

  @Override
  public boolean simplify(final Node node, final MethodInfo method) {
    boolean changed = super.simplify(node, method);
    Node right = node.getChild(1);

    if (!this.isUnary && (this.operator.equals("==") || this.operator.equals("!="))
        && right.getOp() instanceof ConstantOp && ((ConstantOp) right.getOp()).getText().equals("0")
        && node.getChild(0).getOp().isBoolean()) {
      this.operator = this.operator.equals("==") ? "!" : "";
      this.isUnary = true;
      changed = true;
    }

    return changed;
  }
}
