/*
 * A breakpoint bound to the methods a method spec names, e.g. a.B.run (every overload) or
 * a.B.run()V (that overload only).
 */
package com.sap.jvm.debugging.breakpoints;

public interface MethodBreakpoint extends Breakpoint {

    String getMethodSpec();

}
