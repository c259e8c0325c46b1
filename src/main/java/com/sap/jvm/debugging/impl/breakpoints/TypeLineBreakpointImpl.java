/*
 * Sets a breakpoint at an absolute source line of a class, also covering that class's numbered
 * inner classes. isForClass selects the types, addLocations asks each type for the locations of
 * the line, and isHit rechecks the event kind, line and declaring class before the superclass
 * check. Enabling and disabling register it with the manager.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.TypeLineBreakpoint;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public final class TypeLineBreakpointImpl extends AbstractBreakpoint implements TypeLineBreakpoint {
    private final int lineNr;
    private final String className;

    public TypeLineBreakpointImpl(BreakpointManager manager, int lineNr, String className) {
        super(manager);
        this.lineNr = lineNr;
        this.className = className;
    }

    @Override
    public boolean isForClass(ReferenceType type) {
        String name = type.name();
        if (!name.startsWith(className)) {
            return false;
        }
        // Example with className p.A: p.A and p.A$1 match, while p.AB, p.A$ and p.A$Inner do not.
        if (name.length() == className.length()) {
            return true;
        }
        // Guards the two charAt reads below: the name must be at least two characters longer than
        // className to hold '$' and a digit.
        if (name.length() < className.length() + 2) {
            return false;
        }
        // Anonymous inner classes like Name$1 also match Name
        return name.charAt(className.length()) == '$' &&
               Character.isDigit(name.charAt(className.length() + 1));
    }

    @Override
    public void addLocations(ReferenceType type, List<Location> locations) {
        assert isForClass(type);

        try {
            // Adds every location the type reports for the line, across all its methods.
            locations.addAll(type.locationsOfLine(lineNr));
        } catch (AbsentInformationException e) {
            // Ignore a class with no line info
        }
    }

    @Override
    protected void handleNewEnableState() {
        if (isEnabled()) {
            manager.addTypeLineBreakpoint(this);
        } else {
            manager.removeTypeLineBreakpoint(this);
        }
    }

    @Override
    public int lineNr() {
        return lineNr;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    protected boolean isHit(LocatableEvent event) {
        Location location = event.location();

        // Line and declaring type are checked against the event itself, so an event at the same
        // line number in another class does not hit.
        return event instanceof BreakpointEvent &&
               location.lineNumber() == lineNr &&
               isForClass(location.declaringType()) &&
               super.isHit(event);
    }

    @Override
    public String toString() {
        return "breakpoint at line " + lineNr + " in " + className;
    }
}
