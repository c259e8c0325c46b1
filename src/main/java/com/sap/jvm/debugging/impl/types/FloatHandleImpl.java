/*
 * Immutable handle for one float captured at construction; getTypeName reports "float", the name
 * of the primitive class.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.FloatHandle;

public final class FloatHandleImpl extends AbstractPrimitiveValueHandle implements FloatHandle {
  private final float value;

  public FloatHandleImpl(final float value) {
    this.value = value;
  }

  @Override
  public float get() {
    return this.value;
  }

  @Override
  public String getTypeName() {
    return float.class.getName();
  }
}
