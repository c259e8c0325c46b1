/*
 * Handle for a byte value of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface ByteHandle extends ValueHandle {

    byte get();

}
