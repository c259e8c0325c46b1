/*
 * Handle for a boolean value of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface BooleanHandle extends ValueHandle {

    boolean get();

}
