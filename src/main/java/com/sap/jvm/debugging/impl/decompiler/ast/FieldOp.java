/*
 * Reads or writes a field. An instance field has the object in child 0; a write has the value as
 * its last child, which simplify marks boolean for a boolean field.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public class FieldOp extends NodeOp {
  private final Type    clazz;
  private final String  name;
  private final boolean isStatic;
  private final boolean isAssign;

  public FieldOp(Type type, Type clazz, String name, boolean isStatic, boolean isAssign) {
    super(type);
    this.clazz = clazz;
    this.name = name;
    this.isStatic = isStatic;
    this.isAssign = isAssign;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (this.isStatic) {
      stream.printClassNameOrOmit(this.clazz);
    }
    else {
      stream.printAndOmitThis(node.getChild(0), true);
    }
    stream.print(this.name);

    if (this.isAssign) {
      stream.print(" = ");
      node.getChild(node.getNrOfChildren() - 1).printOn(stream, false);
    }
  }

  @Override
  public boolean simplify(final Node node, final MethodInfo method) {
    if (this.isAssign && isBoolean()) {
      node.getChild(node.getNrOfChildren() - 1).getOp().makeBoolean();
    }

    return super.simplify(node, method);
  }
}
