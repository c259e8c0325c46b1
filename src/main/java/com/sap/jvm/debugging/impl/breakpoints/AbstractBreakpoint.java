/*
 * Common part of the backend breakpoints. It keeps the settings a Breakpoint offers (enabled
 * state, hit count, condition, ignored threads, ignored and included locations, suspend mode) and
 * the condition failure listeners. Subclasses say which classes they concern and where they are
 * placed; isHit applies the settings to an event at one of those places.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.jdi.BooleanValue;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.StringReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.request.EventRequest;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractBreakpoint implements Breakpoint {
    private static final long[] NO_THREADS = new long[0];
    private static final BreakpointLocation[] NO_LOCATIONS = new BreakpointLocation[0];
    private static final Object NO_VALUE = new Object();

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
    /** Hits counted towards hitCount; events come from the one event thread */
    private int hits;
    /** The value of the value change condition at the last hit, NO_VALUE before the first */
    private Object lastValue = NO_VALUE;

    protected AbstractBreakpoint(BreakpointManager manager) {
        this.manager = manager;
    }

    /**
     * Returns true if this breakpoint may be placed in the given type; by default only in the class
     * getClassName names.
     */
    public boolean isForClass(ReferenceType type) {
        return getClassName().equals(type.name());
    }

    /**
     * Returns the class whose loading places this breakpoint (for a type line breakpoint also its
     * numbered inner classes).
     */
    public abstract String getClassName();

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
        if (isEnabled()) {
            manager.addBreakpoint(this);
        } else {
            manager.removeBreakpoint(this);
        }
    }

    @Override
    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
        this.hits = 0;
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
        this.lastValue = NO_VALUE;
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
        if (this.suspendsThread != suspendsThread) {
            this.suspendsThread = suspendsThread;
            manager.updateSuspendPolicy(this);
        }
    }

    /**
     * Returns the suspend policy of the breakpoint's requests: the hitting thread or the whole VM.
     */
    int getSuspendPolicy() {
        return suspendsThread ? EventRequest.SUSPEND_EVENT_THREAD : EventRequest.SUSPEND_ALL;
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
        if (!isEnabled) {
            return false;
        }
        long threadId = event.thread().uniqueID();
        for (long id : ignoredThreads) {
            if (id == threadId) {
                return false;
            }
        }
        Location location = event.location();
        for (BreakpointLocation ignored : ignoredLocations) {
            if (matches(ignored, location)) {
                return false;
            }
        }
        boolean isIncluded = includedLocations.length == 0;
        for (BreakpointLocation included : includedLocations) {
            isIncluded |= matches(included, location);
        }
        if (!isIncluded || !isConditionMet(event)) {
            return false;
        }
        // Only the n-th hit stops
        return hitCount <= 0 || ++hits == hitCount;
    }

    private static boolean matches(BreakpointLocation place, Location location) {
        return place.getClassName().equals(location.declaringType().name())
                && place.getMethodName().equals(location.method().name())
                && (place.getLineNumber() < 0 || place.getLineNumber() == location.lineNumber());
    }

    /**
     * Evaluates the condition in the event's thread. A condition that cannot be evaluated is
     * reported to the listeners and counts as met, so the thread stops where it failed.
     */
    private boolean isConditionMet(LocatableEvent event) {
        String condition = booleanCondition;
        String valueCondition = valueChangeCondition;
        if (condition == null && valueCondition == null) {
            return true;
        }
        String expression = condition != null ? condition : valueCondition;
        try {
            Value value = manager.evaluate(expression, event.thread());
            if (condition != null) {
                if (!(value instanceof BooleanValue)) {
                    throw new IllegalArgumentException("The condition is not boolean: " + value);
                }
                return ((BooleanValue) value).value();
            }
            // Strings are compared by text, other objects by identity, primitives by value
            Object current = value instanceof StringReference ? ((StringReference) value).value() : value;
            Object last = lastValue;
            lastValue = current;
            return last != NO_VALUE && !Objects.equals(last, current);
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            for (ConditionFailureListener listener : conditionFailureListeners) {
                listener.conditionFailed(this, expression, message);
            }
            return true;
        }
    }
}
