/*
 * Immutable handle for one long captured at construction; getTypeName reports "long", the
 * name of the primitive class.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.LongHandle;

public final class LongHandleImpl extends AbstractPrimitiveValueHandle implements LongHandle {
  private final long value;

  public LongHandleImpl(final long value) {
    this.value = value;
  }

  @Override
  public long get() {
    return this.value;
  }

  @Override
  public String getTypeName() {
    return long.class.getName();
  }
}
