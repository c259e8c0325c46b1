/*
 * Lets every primitive handle meet the ValueHandle contract with empty retain and release, so
 * callers may invoke them on any handle.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ValueHandle;

/**
 * Common superclass for all {@link com.sap.jvm.debugging.types.ValueHandle} implementations of primitive values.
 * 
 */
public abstract class AbstractPrimitiveValueHandle implements ValueHandle {

  @Override
  public void retain() {
    // Primitive values don't need retain
  }

  @Override
  public void release() {
    // Primitive values don't need release
  }

}
