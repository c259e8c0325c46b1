/*
 * Defines how objects of a class are shown as a logical structure: an expression evaluated with
 * the object as this, whose value is shown in place of the object's fields, for example
 * java.util.List with toArray(). On the wire it is the class name and the expression, each as
 * modified UTF-8. Definitions are values: equal class name and expression make equal definitions.
 */
package com.sap.jvm.debugging.presentation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Objects;

/**
 * A logical structure for the objects of a class.
 */
public final class LogicalStructureDefinition {
  private final String className;
  private final String expression;

  /**
   * Creates a new definition.
   *
   * @param className the name of the class (or interface) whose objects are shown this way
   * @param expression the expression evaluated with the object as <code>this</code>
   */
  public LogicalStructureDefinition(String className, String expression) {
    this.className = className;
    this.expression = expression;
  }

  /**
   * Reads a definition from a data stream.
   */
  public static LogicalStructureDefinition read(DataInputStream in) throws IOException {
    String className = in.readUTF();
    return new LogicalStructureDefinition(className, in.readUTF());
  }

  /**
   * Writes this definition to a data stream.
   */
  public void write(DataOutputStream out) throws IOException {
    out.writeUTF(className);
    out.writeUTF(expression);
  }

  public void print(PrintStream stream) {
    stream.println("        Class name                : " + className);
    stream.println("        Expression                : " + expression);
  }

  public String getClassName() {
    return className;
  }

  public String getExpression() {
    return expression;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(className) * 31 + Objects.hashCode(expression);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    LogicalStructureDefinition other = (LogicalStructureDefinition) obj;
    return Objects.equals(className, other.className) && Objects.equals(expression, other.expression);
  }
}
