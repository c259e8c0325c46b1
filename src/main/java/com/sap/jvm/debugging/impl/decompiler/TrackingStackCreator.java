/*
 * Follows the operand stack of a method through its byte code, so that the values a call leaves on
 * the stack can be tracked as return values.
 */
package com.sap.jvm.debugging.impl.decompiler;

public class TrackingStackCreator {
}
