/*
 * A breakpoint at a bytecode index inside the matching methods.
 */
package com.sap.jvm.debugging.breakpoints;

public interface MethodBciBreakpoint extends MethodBreakpoint {
}
