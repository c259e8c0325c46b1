/*
 * Renders an instance call as receiver, name and parenthesized arguments, with the receiver in
 * child 0 and arguments from child 1. simplify marks boolean-typed arguments and always returns
 * false without calling NodeOp.simplify.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.util.misc.SignatureHelper;

public class VirtualCallOp extends NodeOp {
  private final String name;
  private final String signature;

  public VirtualCallOp(String name, String signature) {
    super(new Type(signature.substring(signature.indexOf(')') + 1)));
    this.name = name;
    this.signature = signature;
  }

  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    // The receiver goes through printAndOmitThis, which leaves out both a this receiver and its
    // dot.
    stream.printAndOmitThis(node.getChild(0), true);
    stream.print(this.name);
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
    // Child 0 is the receiver, so argument child i pairs with parts[i].
    String[] parts = SignatureHelper.toExternalSignature(this.signature).trim().split("[(), ]+");

    for (int i = 1; i < node.getNrOfChildren(); i++) {
      if (parts[i].trim().equals("boolean")) {
        node.getChild(i).getOp().makeBoolean();
      }
    }

    return false;
  }
}
