/*
 * Describes a field watch point on one class. It matches types by exact name, is registered with
 * the manager when enabled instead of being placed at locations, and counts only watchpoint events
 * as hits before the superclass check. The access and modification flags are only stored here and
 * reported through their getters.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.WatchPoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.event.WatchpointEvent;

import java.util.List;

public final class WatchPointImpl extends AbstractBreakpoint implements WatchPoint {
    private final String className;
    private final String fieldName;
    private final boolean isAccess;
    private final boolean isModification;

    public WatchPointImpl(BreakpointManager manager, String className, String fieldName, boolean isAccess, boolean isModification) {
        super(manager);
        this.className = className;
        this.fieldName = fieldName;
        this.isAccess = isAccess;
        this.isModification = isModification;
    }

    @Override
    public boolean isForClass(ReferenceType type) {
        // Exact name match, so nested or anonymous classes of className are not covered.
        return className.equals(type.name());
    }

    @Override
    public void addLocations(ReferenceType type, List<Location> locations) {
        // A watch point has no code locations, so this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void handleNewEnableState() {
        if (isEnabled()) {
            manager.addWatchPoint(this);
        } else {
            manager.removeWatchPoint(this);
        }
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public boolean isAccess() {
        return isAccess;
    }

    @Override
    public boolean isModification() {
        return isModification;
    }

    @Override
    protected boolean isHit(LocatableEvent event) {
        // Any other event kind is rejected before the superclass check.
        return event instanceof WatchpointEvent && super.isHit(event);
    }

    @Override
    public String toString() {
        return "access/modification of field " + fieldName + " in " + className;
    }
}
