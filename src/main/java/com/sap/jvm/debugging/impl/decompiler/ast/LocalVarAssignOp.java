/*
 * Stores child 0 into a local variable. simplify marks the value boolean for a boolean variable
 * and turns "i = i + 1" into "i++" and "x = x op y" into "x op= y".
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.LocalVariableTableEntry;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public class LocalVarAssignOp extends NodeOp {
  /**
   * Slot number of the local variable; its name is looked up per bci through the method's local
   * variable table.
   */
  private final int slot;
  /**
   * The operator of a compound assignment found by simplify, or null.
   */
  private String    compoundOperator;

  public LocalVarAssignOp(int slot) {
    super(new Type("V"));
    this.slot = slot;
  }

  public int getSlot() {
    return this.slot;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (this.compoundOperator == null) {
      // Plain form: the slot's name at this node's bci, then " = " and the whole value.
      stream.print(stream.getMethod().getVariableName(node.getBci(), this.slot));
      stream.print(" = ");
      node.getChild(0).printOn(stream, false);
      return;
    }

    // Only reached when simplify found a BinaryOp value whose child 0 reads this same slot, so
    // child 0 prints the variable's name.
    Node value = node.getChild(0);
    Node operand = value.getChild(1);
    value.getChild(0).printOn(stream, false);
    // For "i = i + 1" the operator is "+" and the operand "1", printed "i++"; "i = i * 1" has
    // operator "*" and prints "i *= 1".
    if (operand.getOp() instanceof ConstantOp && ((ConstantOp) operand.getOp()).getText().equals("1")
        && (this.compoundOperator.equals("+") || this.compoundOperator.equals("-"))) {
      // The value and operand nodes are not printed through Node.printOn here, so their bcis are
      // annotated by hand.
      stream.setAnnotation(value.getBci());
      stream.setAnnotation(operand.getBci());
      stream.print(this.compoundOperator + this.compoundOperator);
    }
    else {
      stream.setAnnotation(value.getBci());
      stream.print(" " + this.compoundOperator + "= ");
      operand.printOn(stream, false);
    }
  }

  @Override
  public boolean simplify(final Node node, final MethodInfo method) {
    Node value = node.getChild(0);
    LocalVariableTableEntry entry = method.getVariableEntry(node.getBci(), this.slot);

    // Marks the value boolean before the children are simplified, so a constant 0 or 1 prints as
    // false or true.
    if (entry != null && entry.type.equals("Z")) {
      value.getOp().makeBoolean();
    }

    boolean changed = super.simplify(node, method);

    // The null check makes the match run once, so changed is true only on the pass that finds the
    // compound form.
    if (this.compoundOperator == null && value.getOp() instanceof BinaryOp
        && value.getChild(0).getOp() instanceof LocalVarValueOp
        && ((LocalVarValueOp) value.getChild(0).getOp()).getSlot() == this.slot) {
      this.compoundOperator = ((BinaryOp) value.getOp()).getCompoundOperator();
      changed |= this.compoundOperator != null;
    }

    return changed;
  }
}
