/*
 * Sets a breakpoint at an absolute source line of one class, named by a description given by the
 * caller. addLocations asks the class for the locations of the line, and isHit lets only breakpoint
 * events go on to the superclass check.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public final class LineBreakpointImpl extends AbstractBreakpoint implements LineBreakpoint {
    private final String className;
    private final int lineNr;
    private final String description;

    /**
     * @param description the text of toString, or null for a generated one
     */
    public LineBreakpointImpl(BreakpointManager manager, String className, int lineNr, String description) {
        super(manager);
        this.className = className;
        this.lineNr = lineNr;
        this.description = description;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public int lineNr() {
        return lineNr;
    }

    @Override
    public void addLocations(ReferenceType type, List<Location> locations) {
        try {
            locations.addAll(type.locationsOfLine(lineNr));
        } catch (AbsentInformationException e) {
            // no line info, nothing to place
        }
    }

    @Override
    protected boolean isHit(LocatableEvent event) {
        return event instanceof BreakpointEvent && super.isHit(event);
    }

    @Override
    public String toString() {
        return description != null ? description : "breakpoint at line " + lineNr + " in " + className;
    }
}
