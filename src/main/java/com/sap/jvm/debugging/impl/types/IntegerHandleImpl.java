/*
 * Immutable handle for one int captured at construction; getTypeName reports "int", the
 * name of the primitive class.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.IntegerHandle;

public final class IntegerHandleImpl extends AbstractPrimitiveValueHandle implements IntegerHandle {
  private final int value;

  public IntegerHandleImpl(final int value) {
    this.value = value;
  }

  @Override
  public int get() {
    return this.value;
  }

  @Override
  public String getTypeName() {
    return int.class.getName();
  }
}
