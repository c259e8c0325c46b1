/*
 * A breakpoint that stops when an exception of a given class is thrown.
 */
package com.sap.jvm.debugging.breakpoints;

public interface ExceptionBreakpoint extends Breakpoint {
}
