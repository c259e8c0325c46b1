/*
 * Immutable handle for one short captured at construction; getTypeName reports "short", the
 * name of the primitive class.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ShortHandle;

public final class ShortHandleImpl extends AbstractPrimitiveValueHandle implements ShortHandle {
  private final short value;

  public ShortHandleImpl(final short value) {
    this.value = value;
  }

  @Override
  public short get() {
    return this.value;
  }

  @Override
  public String getTypeName() {
    return short.class.getName();
  }
}
