/*
 * A breakpoint that stops when a matching method is entered.
 */
package com.sap.jvm.debugging.breakpoints;

public interface MethodEntryBreakpoint extends MethodBreakpoint {
}
