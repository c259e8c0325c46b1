/*
 * Identifies a breakpoint specification by its name and type; equal when both are equal.
 */
package com.sap.jvm.debugging.presentation;

import java.util.Objects;

public final class BreakpointNameWithType {

  private final String name;
  private final BreakpointType type;

  public BreakpointNameWithType(String name, BreakpointType type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public BreakpointType getType() {
    return type;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof BreakpointNameWithType)) {
      return false;
    }
    BreakpointNameWithType other = (BreakpointNameWithType) obj;
    // The type is an enum, so == is enough; two null names count as equal, and a null type equals
    // only a null type.
    return Objects.equals(name, other.name) && type == other.type;
  }

  @Override
  public int hashCode() {
    // This matches equals: a null name or type hashes as 0, so two equal pairs always give the
    // same hash.
    return 31 * Objects.hashCode(name) + Objects.hashCode(type);
  }
}
