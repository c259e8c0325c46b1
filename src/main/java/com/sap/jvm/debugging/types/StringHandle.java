/*
 * Handle for a string of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface StringHandle extends ObjectHandle {

    int length();

    String substring(int beginIndex, int endIndex);

}
