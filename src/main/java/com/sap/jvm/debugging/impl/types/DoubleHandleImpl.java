/*
 * Immutable handle for one double captured at construction; getTypeName reports "double", the name
 * of the primitive class.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.DoubleHandle;

public final class DoubleHandleImpl extends AbstractPrimitiveValueHandle implements DoubleHandle {
  private final double value;

  public DoubleHandleImpl(final double value) {
    this.value = value;
  }

  @Override
  public double get() {
    return this.value;
  }

  @Override
  public String getTypeName() {
    return double.class.getName();
  }
}
