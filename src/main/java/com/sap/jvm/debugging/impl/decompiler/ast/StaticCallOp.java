/*
 * Renders a static call as an optional class qualifier, the method name and all children as
 * arguments. simplify marks arguments whose declared parameter type is boolean before NodeOp
 * simplifies further.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.util.misc.SignatureHelper;

public class StaticCallOp extends NodeOp {
  private final Type   clazz;
  private final String name;
  private final String signature;

  public StaticCallOp(Type clazz, String name, String signature) {
    super(new Type(signature.substring(signature.indexOf(')') + 1)));
    this.clazz = clazz;
    this.name = name;
    this.signature = signature;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    stream.printClassNameOrOmit(this.clazz);
    stream.print(this.name);
    stream.print("(");

    for (int i = 0; i < node.getNrOfChildren(); i++) {
      if (i != 0) {
        stream.print(", ");
      }
      node.getChild(i).printOn(stream, false);
    }

    stream.print(")");
  }

  @Override
  public boolean simplify(final Node node, final MethodInfo method) {
    // With no receiver child, argument child i pairs with parts[i + 1]; for two parameters, child
    // 0 matches parts[1] and child 1 matches parts[2].
    String[] parts = SignatureHelper.toExternalSignature(this.signature).trim().split("[(), ]+");

    for (int i = 0; i < node.getNrOfChildren(); i++) {
      if (parts[i + 1].trim().equals("boolean")) {
        node.getChild(i).getOp().makeBoolean();
      }
    }

    return super.simplify(node, method);
  }
}
