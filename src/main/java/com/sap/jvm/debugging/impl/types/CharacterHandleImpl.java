/*
 * Immutable handle for one char captured at construction; getTypeName reports "char", the name of
 * the primitive class.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.CharacterHandle;

public final class CharacterHandleImpl extends AbstractPrimitiveValueHandle implements CharacterHandle {
  private final char value;

  public CharacterHandleImpl(final char value) {
    this.value = value;
  }

  @Override
  public char get() {
    return this.value;
  }

  @Override
  public String getTypeName() {
    return char.class.getName();
  }
}
