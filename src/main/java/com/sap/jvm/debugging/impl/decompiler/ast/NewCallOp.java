/*
 * Renders a constructor call node as child 0 followed by the remaining children in parentheses,
 * separated by commas. The result type is the descriptor text after ')'. simplify marks each
 * argument whose declared parameter type is boolean, then defers to NodeOp.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.util.misc.SignatureHelper;

public class NewCallOp extends NodeOp {
  private final String signature;

  public NewCallOp(String signature) {
    super(new Type(signature.substring(signature.indexOf(')') + 1)));
    this.signature = signature;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    node.getChild(0).printOn(stream, false);
    stream.print("(");

    for (int i = 1; i < node.getNrOfChildren(); i++) {
      if (i != 1) {
        stream.print(", ");
      }
      node.getChild(i).printOn(stream, false);
    }

    stream.print(")");
  }

  @Override
  public boolean simplify(final Node node, final MethodInfo method) {
    // Child 0 is not an argument, so argument child i pairs with parts[i]; parts[0] is whatever
    // precedes the parameter list.
    String[] parts = SignatureHelper.toExternalSignature(signature).trim().split("[(), ]+");

    for (int i = 1; i < node.getNrOfChildren(); i++) {
      if (parts[i].trim().equals("boolean")) {
        node.getChild(i).getOp().makeBoolean();
      }
    }

    return super.simplify(node, method);
  }
}
