/*
 * Handle for the void result of a method.
 */
package com.sap.jvm.debugging.types;

public interface VoidHandle extends ValueHandle {
}
