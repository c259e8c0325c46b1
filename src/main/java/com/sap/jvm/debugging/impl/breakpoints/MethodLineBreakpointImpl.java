/*
 * Sets a breakpoint at a source line inside each matched method, where the line is either absolute
 * or an offset from the method's first line. addLocations turns that line into locations per
 * method, and isHit lets only breakpoint events go on to the superclass check.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodLineBreakpoint;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public class MethodLineBreakpointImpl extends AbstractMethodBreakpoint implements MethodLineBreakpoint {
    /** If isRelative: relative offset, else absolute line number */
    private final int lineNr;
    private final boolean isRelative;

    public MethodLineBreakpointImpl(BreakpointManager manager, String methodSpec, int lineNr, boolean isRelative) {
        super(manager, methodSpec);
        this.lineNr = lineNr;
        this.isRelative = isRelative;
    }

    @Override
    public int lineNr() {
        return lineNr;
    }

    @Override
    public boolean isRelative() {
        return isRelative;
    }

    @Override
    public void addLocations(ReferenceType type, List<Location> locations) {
        assert isForClass(type);

        for (Method method : getMethods(type)) {
            try {
                if (isRelative) {
                    // If the method reports no lines, minLineNr stays Integer.MAX_VALUE, no line
                    // matches below and nothing is added.
                    List<Location> allLines = method.allLineLocations();

                    // Line numbers are not necessarily sorted,
                    // so take line nr 0 = minimum line nr found
                    int minLineNr = Integer.MAX_VALUE;
                    for (Location location : allLines) {
                        minLineNr = Math.min(minLineNr, location.lineNumber());
                    }

                    // A relative lineNr below 0 adds no location at all.
                    if (lineNr >= 0) {
                        // Find line nr as nearly as possible to lineNr relative to minLineNr
                        int bestLineNr = minLineNr;
                        for (Location location : allLines) {
                            int relLineNr = location.lineNumber() - minLineNr;
                            if (relLineNr <= lineNr) {
                                if (location.lineNumber() > bestLineNr) {
                                    bestLineNr = location.lineNumber();
                                }
                            }
                        }
                        // Every location on the chosen line is added, since one source line can
                        // map to several locations.
                        for (Location location : allLines) {
                            if (location.lineNumber() == bestLineNr) {
                                locations.add(location);
                            }
                        }
                    }
                } else {
                    // Absolute line numbers are looked up directly within this method.
                    locations.addAll(method.locationsOfLine(lineNr));
                }
            } catch (AbsentInformationException e) {
                // no line number info, ignore this method
            }
        }
    }

    @Override
    public String toString() {
        return "breakpoint at line " + lineNr + (isRelative ? " (relative)" : "") + " in " + getMethodSpec();
    }

    @Override
    protected boolean isHit(LocatableEvent event) {
        // Only breakpoint events go on to the superclass check.
        return event instanceof BreakpointEvent && super.isHit(event);
    }
}
