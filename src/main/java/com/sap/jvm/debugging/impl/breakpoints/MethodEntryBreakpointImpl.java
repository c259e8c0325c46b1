/*
 * Sets a breakpoint at the first location of each method that matches a method spec, and decides
 * whether an incoming event counts as a hit. addLocations fills the caller's list with one
 * location per matched method, and isHit screens each event before the superclass check.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodEntryBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.event.MethodEntryEvent;

import java.util.List;

public class MethodEntryBreakpointImpl extends AbstractMethodBreakpoint implements MethodEntryBreakpoint {
    public MethodEntryBreakpointImpl(BreakpointManager manager, String methodSpec) {
        super(manager, methodSpec);
    }

    @Override
    public void addLocations(ReferenceType type, List<Location> locations) {
        assert isForClass(type);

        // Methods whose location() is null are skipped, so such a method adds nothing to the list.
        for (Method method : getMethods(type)) {
            Location location = method.location();
            if (location != null) {
                locations.add(location);
            }
        }
    }

    @Override
    public String toString() {
        return "breakpoint at method entry of " + getMethodSpec();
    }

    @Override
    protected boolean isHit(LocatableEvent event) {
        // Events raised at the added locations go straight to the superclass check, without
        // matching the spec again.
        if (event instanceof BreakpointEvent) {
            return super.isHit(event);
        }
        
        Method method = event.location().method();
        String shortName = method.declaringType().name() + "." + method.name();
        boolean isHit = false;
        // A spec without a signature, e.g. a.B.run, matches every overload of run in a.B, while
        // a.B.run()V matches only that overload.
        if (getMethodSpec().equals(shortName)) {
            isHit = true;
        }
        else if (getMethodSpec().equals(shortName + method.signature())) {
            isHit = true;
        }
        
        return isHit &&
               event instanceof MethodEntryEvent &&
               super.isHit(event);
    }
}
