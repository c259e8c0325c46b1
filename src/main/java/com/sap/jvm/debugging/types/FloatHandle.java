/*
 * Handle for a float value of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface FloatHandle extends ValueHandle {

    float get();

}
