/*
 * Handle for a char value of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface CharacterHandle extends ValueHandle {

    char get();

}
