/*
 * Common part of the backend breakpoints. It keeps the settings a Breakpoint offers (enabled
 * state, hit count, condition, ignored threads, ignored and included locations, suspend mode) and
 * the condition failure listeners. Subclasses say which classes they concern and where they are
 * placed; isHit applies the settings to an event at one of those places.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractBreakpoint implements Breakpoint {
    private static final long[] NO_THREADS = new long[0];
    private static final BreakpointLocation[] NO_LOCATIONS = new BreakpointLocation[0];

    protected final BreakpointManager manager;
    private final List<ConditionFailureListener> conditionFailureListeners = new CopyOnWriteArrayList<>();

    private volatile boolean isEnabled;
    /** -1 if every hit counts */
    private volatile int hitCount = -1;
    /** null if there is no boolean condition */
    private volatile String booleanCondition;
    /** null if there is no value change condition */
    private volatile String valueChangeCondition;
    private volatile long[] ignoredThreads = NO_THREADS;
    private volatile BreakpointLocation[] ignoredLocations = NO_LOCATIONS;
    private volatile BreakpointLocation[] includedLocations = NO_LOCATIONS;
    private volatile boolean suspendsThread = true;

    protected AbstractBreakpoint(BreakpointManager manager) {
        this.manager = manager;
    }

    /**
     * Returns true if this breakpoint may be placed in the given type.
     */
    public abstract boolean isForClass(ReferenceType type);

    /**
     * Adds the locations of this breakpoint within the given type to the list.
     */
    public abstract void addLocations(ReferenceType type, List<Location> locations);

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            handleNewEnableState();
        }
    }

    /**
     * Called after the enabled state changed, to place or remove the breakpoint.
     */
    protected void handleNewEnableState() {
        throw new UnsupportedOperationException("Breakpoints and watchpoints");
    }

    @Override
    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    @Override
    public void setBooleanCondition(String condition) {
        this.booleanCondition = condition;
        this.valueChangeCondition = null;
    }

    @Override
    public void setValueChangeCondition(String condition) {
        this.valueChangeCondition = condition;
        this.booleanCondition = null;
    }

    @Override
    public void setIgnoredThreads(long[] threadIds) {
        this.ignoredThreads = threadIds == null ? NO_THREADS : threadIds;
    }

    @Override
    public void setIgnoredLocations(BreakpointLocation[] locations) {
        this.ignoredLocations = locations == null ? NO_LOCATIONS : locations;
    }

    @Override
    public void setIncludedLocations(BreakpointLocation[] locations) {
        this.includedLocations = locations == null ? NO_LOCATIONS : locations;
    }

    @Override
    public void setSuspendsThread(boolean suspendsThread) {
        this.suspendsThread = suspendsThread;
    }

    @Override
    public void addConditionFailureListener(ConditionFailureListener listener) {
        conditionFailureListeners.add(listener);
    }

    /**
     * Returns true if an event at one of this breakpoint's places counts as a hit under its
     * settings.
     */
    protected boolean isHit(LocatableEvent event) {
        throw new UnsupportedOperationException("Breakpoints and watchpoints");
    }
}
