/*
 * A breakpoint that stops at a source line.
 */
package com.sap.jvm.debugging.breakpoints;

public interface LineBreakpoint extends Breakpoint {

    int lineNr();

}
