/*
 * A breakpoint at an absolute source line of a class and its anonymous inner classes.
 */
package com.sap.jvm.debugging.breakpoints;

public interface TypeLineBreakpoint extends LineBreakpoint {

    String getClassName();

}
