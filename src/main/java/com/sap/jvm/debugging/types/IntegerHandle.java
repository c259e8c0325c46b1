/*
 * Handle for a int value of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface IntegerHandle extends ValueHandle {

    int get();

}
