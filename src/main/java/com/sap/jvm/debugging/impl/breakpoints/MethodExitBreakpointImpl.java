/*
 * Stops when a method named by a method spec returns. Unlike location-based breakpoints it has no
 * code locations. Enabling it registers it with the manager, and each event then goes through
 * isHit, which matches the exiting method's class, name and optional signature against the spec.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodExitBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.event.MethodExitEvent;

import java.util.List;

public class MethodExitBreakpointImpl extends AbstractBreakpoint implements MethodExitBreakpoint {
    private final String methodSpec;

    public MethodExitBreakpointImpl(BreakpointManager manager, String methodSpec) {
        super(manager);
        this.methodSpec = methodSpec;
    }

    @Override
    public String getMethodSpec() {
        return methodSpec;
    }

    /**
     * Cuts the spec at '(' and then drops the last dot-separated part, e.g. a.b.C.m(I)V gives
     * a.b.C.m and then a.b.C; the spec must hold a '.' before any '('.
     */
    public String getClassName() {
        String name = methodSpec;
        int index = name.indexOf('(');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        index = name.lastIndexOf('.');
        return name.substring(0, index);
    }

    @Override
    public boolean isForClass(ReferenceType type) {
        // The class part of the spec, e.g. type a.b.C matches spec a.b.C.m but a.b.Cx does not.
        return getClassName().equals(type.name());
    }

    @Override
    public void addLocations(ReferenceType type, List<Location> locations) {
        // Exit breakpoints are tracked through the manager instead of being placed at locations,
        // so this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void handleNewEnableState() {
        if (isEnabled()) {
            manager.addMethodExitBreakpoint(this);
        } else {
            manager.removeMethodExitBreakpoint(this);
        }
    }

    @Override
    protected boolean isHit(LocatableEvent event) {
        Method method = event.location().method();
        String shortName = method.declaringType().name() + "." + method.name();
        boolean isHit = false;
        // Same spec rule as method entry: C.m matches any overload, C.m(I)V only that signature;
        // only MethodExitEvents can then count.
        if (getMethodSpec().equals(shortName)) {
            isHit = true;
        }
        else if (getMethodSpec().equals(shortName + method.signature())) {
            isHit = true;
        }
        return isHit &&
               event instanceof MethodExitEvent &&
               super.isHit(event);
    }

    @Override
    public String toString() {
        return "breakpoint at method exit of " + getMethodSpec();
    }
}
