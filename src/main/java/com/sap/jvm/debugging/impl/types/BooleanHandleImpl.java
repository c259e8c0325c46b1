/*
 * Immutable handle for one boolean captured at construction; getTypeName reports "boolean", the
 * name of the primitive class.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.BooleanHandle;

public final class BooleanHandleImpl extends AbstractPrimitiveValueHandle implements BooleanHandle {
  private final boolean value;

  public BooleanHandleImpl(final boolean value) {
    this.value = value;
  }

  @Override
  public boolean get() {
    return this.value;
  }

  @Override
  public String getTypeName() {
    return boolean.class.getName();
  }
}
