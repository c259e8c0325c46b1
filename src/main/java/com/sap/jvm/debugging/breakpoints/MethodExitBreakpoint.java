/*
 * A breakpoint that stops when a matching method returns.
 */
package com.sap.jvm.debugging.breakpoints;

public interface MethodExitBreakpoint extends MethodBreakpoint {
}
