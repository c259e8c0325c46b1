/*
 * Stops when an exception of a class, or of a subclass, is thrown: caught, uncaught or both. It
 * has no code locations; once the exception class is loaded the manager asks for exception
 * events. With suspendNone a hit is reported without stopping the thread.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.ExceptionBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.ExceptionEvent;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.request.EventRequest;

import java.util.List;

public final class ExceptionBreakpointImpl extends AbstractBreakpoint implements ExceptionBreakpoint {
    private final String className;
    private final boolean isCaught;
    private final boolean isUncaught;
    private final boolean isSuspendNone;

    public ExceptionBreakpointImpl(BreakpointManager manager, String className, boolean isCaught, boolean isUncaught,
            boolean isSuspendNone) {
        super(manager);
        this.className = className;
        this.isCaught = isCaught;
        this.isUncaught = isUncaught;
        this.isSuspendNone = isSuspendNone;
    }

    @Override
    public String getClassName() {
        return className;
    }

    public boolean isCaught() {
        return isCaught;
    }

    public boolean isUncaught() {
        return isUncaught;
    }

    @Override
    int getSuspendPolicy() {
        return isSuspendNone ? EventRequest.SUSPEND_NONE : super.getSuspendPolicy();
    }

    @Override
    public void addLocations(ReferenceType type, List<Location> locations) {
        // Exception events are requested per exception class, not at locations.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean isHit(LocatableEvent event) {
        return event instanceof ExceptionEvent && super.isHit(event);
    }

    @Override
    public String toString() {
        return (isCaught ? isUncaught ? "caught and uncaught" : "caught" : "uncaught") + " exception " + className;
    }
}
