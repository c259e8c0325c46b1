/*
 * Wraps one JVM type descriptor, or after merge a set of candidate descriptors; nearly every query
 * reads only types[0]. SignatureHelper turns descriptors into source names, and createTypes splits
 * a run of concatenated descriptors into separate Types.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.util.misc.SignatureHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class Type {
  /**
   * merge fills this from a HashSet, so which candidate lands at index 0 is not fixed.
   */
  private final String[] types;

  public Type(String type) {
    this.types = new String[] {
            type
    };
  }

  private Type(String... types) {
    this.types = types;
  }

  public Type merge(Type other) {
    // Duplicates collapse, so merging a type with itself keeps one descriptor; with two or more,
    // isVoid and isPrimitive both return false.
    HashSet<String> resultTypes = new HashSet<>();

    resultTypes.addAll(Arrays.asList(this.types));
    resultTypes.addAll(Arrays.asList(other.types));

    return new Type(resultTypes.toArray(new String[resultTypes.size()]));
  }

  public Type getArrayElementType() {
    assert this.types[0].startsWith("[");
    return new Type(this.types[0].substring(1));
  }

  public String[] getTypes() {
    return this.types;
  }

  public boolean isVoid() {
    return this.types.length == 1 && this.types[0].equals("V");
  }

  public boolean isPrimitive() {
    // Any single descriptor not starting with '[' or 'L' counts, "V" included.
    return this.types.length == 1 && !this.types[0].startsWith("[") && !this.types[0].startsWith("L");
  }

  @Override
  public String toString() {
    return toExternalName(this.types[0]);
  }

  public String getArrayElements() {
    return toExternalName(this.types[0].substring(1));
  }

  public String getArrayBaseType() {
    return toExternalName(this.types[0].substring(getArrayDimension()));
  }

  public int getArrayDimension() {
    // Counts leading brackets: "[[I" gives 2, and a non-array gives -1 + 1 = 0.
    return this.types[0].lastIndexOf('[') + 1;
  }

  public String getDefaultValueString() {
    // Arrays and object types fall through to null.
    switch (this.types[0].charAt(0)) {
    case 'Z':
      return "false";
    case 'B':
      return "(byte) 0";
    case 'C':
      return "(char) 0";
    case 'S':
      return "(short) 0";
    case 'I':
      return "0";
    case 'J':
      return "0L";
    case 'F':
      return "0.0f";
    case 'D':
      return "0.0";
    default:
      return null;
    }
  }

  private static String toExternalName(String internalName) {
    return SignatureHelper.fromFieldDescriptor(internalName);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Type) {
      Type other = (Type) obj;

      return Arrays.equals(this.types, other.types);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(this.types);
  }

  public static Type[] createTypes(String signature) {
    List<Type> result = new ArrayList<>();
    String current = signature;
    int index = 0;

    while (current.length() > 0) {
      int end;

      // A '[' only advances index without cutting, so the array prefix stays in the slice:
      // "I[JLjava/lang/String;" becomes "I", "[J" and "Ljava/lang/String;", and an 'L' slice ends
      // at the first ';'. Empty input gives an empty array.
      switch (current.charAt(index)) {
      case '[':
        index++;
        continue;
      case 'L':
        end = current.indexOf(';') + 1;
        break;
      default:
        end = index + 1;
        break;
      }

      result.add(new Type(current.substring(0, end)));

      current = current.substring(end);
      index = 0;
    }

    return result.toArray(new Type[result.size()]);
  }
}
