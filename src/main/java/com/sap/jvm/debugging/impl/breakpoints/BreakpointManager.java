/*
 * Keeps the enabled breakpoints of one debugger and places them in the debuggee: location
 * breakpoints in every loaded class they concern, method exit breakpoints and watch points as
 * event requests.
 */
package com.sap.jvm.debugging.impl.breakpoints;

public class BreakpointManager {

    public void addMethodExitBreakpoint(MethodExitBreakpointImpl breakpoint) {
        throw new UnsupportedOperationException("Breakpoints and watchpoints");
    }

    public void removeMethodExitBreakpoint(MethodExitBreakpointImpl breakpoint) {
        throw new UnsupportedOperationException("Breakpoints and watchpoints");
    }

    public void addTypeLineBreakpoint(TypeLineBreakpointImpl breakpoint) {
        throw new UnsupportedOperationException("Breakpoints and watchpoints");
    }

    public void removeTypeLineBreakpoint(TypeLineBreakpointImpl breakpoint) {
        throw new UnsupportedOperationException("Breakpoints and watchpoints");
    }

    public void addWatchPoint(WatchPointImpl watchPoint) {
        throw new UnsupportedOperationException("Breakpoints and watchpoints");
    }

    public void removeWatchPoint(WatchPointImpl watchPoint) {
        throw new UnsupportedOperationException("Breakpoints and watchpoints");
    }
}
