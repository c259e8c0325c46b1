/*
 * Immutable handle for one byte captured at construction; getTypeName reports "byte", the name of
 * the primitive class.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ByteHandle;

public final class ByteHandleImpl extends AbstractPrimitiveValueHandle implements ByteHandle {
  private final byte value;

  public ByteHandleImpl(final byte value) {
    this.value = value;
  }

  @Override
  public byte get() {
    return this.value;
  }

  @Override
  public String getTypeName() {
    return byte.class.getName();
  }
}
