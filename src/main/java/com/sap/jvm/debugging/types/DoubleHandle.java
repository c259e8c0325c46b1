/*
 * Handle for a double value of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface DoubleHandle extends ValueHandle {

    double get();

}
