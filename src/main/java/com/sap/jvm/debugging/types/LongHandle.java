/*
 * Handle for a long value of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface LongHandle extends ValueHandle {

    long get();

}
