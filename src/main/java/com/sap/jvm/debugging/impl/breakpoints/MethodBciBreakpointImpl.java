/*
 * Sets a breakpoint at a bytecode index inside each method that matches a method spec.
 * addLocations adds the location of that index in every matched method, and isHit lets only
 * breakpoint events go on to the superclass check.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodBciBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public final class MethodBciBreakpointImpl extends AbstractMethodBreakpoint implements MethodBciBreakpoint {
    private final int bci;

    public MethodBciBreakpointImpl(BreakpointManager manager, String methodSpec, int bci) {
        super(manager, methodSpec);
        this.bci = bci;
    }

    @Override
    public void addLocations(ReferenceType type, List<Location> locations) {
        for (Method method : getMethods(type)) {
            // null for a method without code
            Location location = method.locationOfCodeIndex(bci);
            if (location != null) {
                locations.add(location);
            }
        }
    }

    @Override
    protected boolean isHit(LocatableEvent event) {
        return event instanceof BreakpointEvent && super.isHit(event);
    }

    @Override
    public String toString() {
        return "breakpoint at bci " + bci + " in " + getMethodSpec();
    }
}
