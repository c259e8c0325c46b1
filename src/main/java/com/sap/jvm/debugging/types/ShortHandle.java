/*
 * Handle for a short value of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface ShortHandle extends ValueHandle {

    short get();

}
