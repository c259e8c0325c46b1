/*
 * A breakpoint at a line inside the matching methods; the line is absolute, or relative to the
 * first line of each method.
 */
package com.sap.jvm.debugging.breakpoints;

public interface MethodLineBreakpoint extends MethodBreakpoint, LineBreakpoint {

    /**
     * @return true if lineNr is an offset from the method's first line
     */
    boolean isRelative();

}
