/*
 * Keeps the enabled breakpoints of one debugger and places them in the debuggee: location
 * breakpoints in every loaded class they concern, method exit breakpoints and watch points as
 * event requests.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.impl.ExpressionEvaluationManager;
import com.sap.jvm.debugging.impl.ExpressionEvaluationManager.EvaluationException;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.VMDisconnectedException;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.event.ClassPrepareEvent;
import com.sap.jvm.jdi.event.Event;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.request.BreakpointRequest;
import com.sap.jvm.jdi.request.ClassPrepareRequest;
import com.sap.jvm.jdi.request.EventRequest;
import com.sap.jvm.jdi.request.EventRequestManager;
import com.sap.jvm.jdi.request.MethodExitRequest;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every request of a breakpoint carries the breakpoint as a property, so its events are routed
 * back to it. A breakpoint waiting for classes has class prepare requests filtered by its class
 * name; they suspend the loading thread until the breakpoint is placed in the new class.
 */
public class BreakpointManager {
    /** The request property holding the breakpoint */
    private static final String BREAKPOINT = "breakpoint";

    private final VirtualMachine vm;
    private final ExpressionEvaluationManager expressionManager;
    /** The requests of each enabled breakpoint */
    private final Map<AbstractBreakpoint, List<EventRequest>> requests = new HashMap<>();
    /** The classes each enabled breakpoint has been placed in */
    private final Map<AbstractBreakpoint, Set<ReferenceType>> placedIn = new HashMap<>();
    private volatile boolean isSkippingAll;

    public BreakpointManager(VirtualMachine vm, ExpressionEvaluationManager expressionManager) {
        this.vm = vm;
        this.expressionManager = expressionManager;
    }

    /**
     * Handles an event of a breakpoint, class preparation, watchpoint, exception or method entry
     * or exit, called by the debugger's event reader.
     *
     * @return the breakpoints hit, or null if none; they stop the event's thread unless the
     *         request's suspend policy is SUSPEND_NONE
     */
    public Breakpoint[] handleEvent(Event event) {
        EventRequest request = event.request();
        Object property = request == null ? null : request.getProperty(BREAKPOINT);
        if (!(property instanceof AbstractBreakpoint)) {
            return null;
        }
        AbstractBreakpoint breakpoint = (AbstractBreakpoint) property;
        if (event instanceof ClassPrepareEvent) {
            ReferenceType type = ((ClassPrepareEvent) event).referenceType();
            synchronized (this) {
                if (requests.containsKey(breakpoint) && breakpoint.isForClass(type)) {
                    place(breakpoint, type);
                }
            }
            return null;
        }
        if (event instanceof LocatableEvent && !isSkippingAll && breakpoint.isHit((LocatableEvent) event)) {
            return new Breakpoint[] { breakpoint };
        }
        return null;
    }

    /**
     * While set, no breakpoint is hit.
     */
    public void setSkipAllBreakpoints(boolean skip) {
        isSkippingAll = skip;
    }

    /**
     * Evaluates a breakpoint condition in the top frame of the event's thread.
     */
    Value evaluate(String expression, ThreadReference thread) throws EvaluationException {
        return expressionManager.evaluate(thread, 0, expression, null);
    }

    /**
     * Places a breakpoint in the loaded classes it concerns and in those loaded later.
     */
    public void addBreakpoint(AbstractBreakpoint breakpoint) {
        track(breakpoint, breakpoint.getClassName());
    }

    /**
     * Removes every request of a breakpoint.
     */
    public synchronized void removeBreakpoint(AbstractBreakpoint breakpoint) {
        placedIn.remove(breakpoint);
        List<EventRequest> list = requests.remove(breakpoint);
        try {
            if (list != null) {
                vm.eventRequestManager().deleteEventRequests(list);
            }
        } catch (VMDisconnectedException e) {
            // the debuggee is gone, and its requests with it
        }
    }

    public synchronized void addMethodExitBreakpoint(MethodExitBreakpointImpl breakpoint) {
        // isHit matches the method; the filter keeps other classes' exits away
        MethodExitRequest request = vm.eventRequestManager().createMethodExitRequest();
        request.addClassFilter(breakpoint.getClassName());
        requests.put(breakpoint, new ArrayList<>());
        register(breakpoint, request);
    }

    public void removeMethodExitBreakpoint(MethodExitBreakpointImpl breakpoint) {
        removeBreakpoint(breakpoint);
    }

    public void addTypeLineBreakpoint(TypeLineBreakpointImpl breakpoint) {
        // also its numbered inner classes; isForClass tells them from the others
        track(breakpoint, breakpoint.getClassName(), breakpoint.getClassName() + "$*");
    }

    public void removeTypeLineBreakpoint(TypeLineBreakpointImpl breakpoint) {
        removeBreakpoint(breakpoint);
    }

    public void addWatchPoint(WatchPointImpl watchPoint) {
        addBreakpoint(watchPoint);
    }

    public void removeWatchPoint(WatchPointImpl watchPoint) {
        removeBreakpoint(watchPoint);
    }

    /**
     * Places the location breakpoints in redefined classes again, since redefining a class deletes
     * the breakpoint requests in it. Watch points and exception requests outlive it.
     */
    public synchronized void redefined(Collection<ReferenceType> types) {
        for (AbstractBreakpoint breakpoint : placedIn.keySet()) {
            for (ReferenceType type : types) {
                if (!(breakpoint instanceof WatchPointImpl || breakpoint instanceof ExceptionBreakpointImpl)
                        && placedIn.get(breakpoint).remove(type)) {
                    requests.get(breakpoint).removeIf(request -> request instanceof BreakpointRequest
                            && ((BreakpointRequest) request).location().declaringType().equals(type));
                    place(breakpoint, type);
                }
            }
        }
    }

    /**
     * Gives the requests of a breakpoint its new suspend policy.
     */
    synchronized void updateSuspendPolicy(AbstractBreakpoint breakpoint) {
        for (EventRequest request : requests.getOrDefault(breakpoint, List.of())) {
            if (!(request instanceof ClassPrepareRequest)) {
                // the policy of an enabled request cannot change
                request.disable();
                request.setSuspendPolicy(breakpoint.getSuspendPolicy());
                request.enable();
            }
        }
    }

    /**
     * Watches for the classes matching the patterns and places the breakpoint in those loaded.
     */
    private synchronized void track(AbstractBreakpoint breakpoint, String... classPatterns) {
        requests.put(breakpoint, new ArrayList<>());
        placedIn.put(breakpoint, new HashSet<>());
        EventRequestManager manager = vm.eventRequestManager();
        for (String pattern : classPatterns) {
            ClassPrepareRequest request = manager.createClassPrepareRequest();
            request.addClassFilter(pattern);
            register(breakpoint, request);
        }
        // A class prepared meanwhile is found twice; placedIn keeps it from being placed twice.
        for (ReferenceType type : vm.allClasses()) {
            if (type.isPrepared() && breakpoint.isForClass(type)) {
                place(breakpoint, type);
            }
        }
    }

    /**
     * Makes the requests of a breakpoint in a prepared class.
     */
    private void place(AbstractBreakpoint breakpoint, ReferenceType type) {
        if (!placedIn.get(breakpoint).add(type)) {
            return;
        }
        EventRequestManager manager = vm.eventRequestManager();
        try {
            if (breakpoint instanceof WatchPointImpl) {
                WatchPointImpl watchPoint = (WatchPointImpl) breakpoint;
                Field field = type.fieldByName(watchPoint.getFieldName());
                if (field != null && watchPoint.isAccess()) {
                    register(breakpoint, manager.createAccessWatchpointRequest(field));
                }
                if (field != null && watchPoint.isModification()) {
                    register(breakpoint, manager.createModificationWatchpointRequest(field));
                }
            } else if (breakpoint instanceof ExceptionBreakpointImpl) {
                ExceptionBreakpointImpl exception = (ExceptionBreakpointImpl) breakpoint;
                register(breakpoint,
                        manager.createExceptionRequest(type, exception.isCaught(), exception.isUncaught()));
            } else {
                List<Location> locations = new ArrayList<>();
                breakpoint.addLocations(type, locations);
                for (Location location : locations) {
                    register(breakpoint, manager.createBreakpointRequest(location));
                }
            }
        } catch (RuntimeException e) {
            Trace.get("com.sap.jvm.debugging.core.breakpoints", vm.getTraceContext())
                    .warn(e, "Cannot place %s in %s", breakpoint, type.name());
        }
    }

    private void register(AbstractBreakpoint breakpoint, EventRequest request) {
        request.putProperty(BREAKPOINT, breakpoint);
        // The loading thread waits until the breakpoint is placed in the new class.
        request.setSuspendPolicy(request instanceof ClassPrepareRequest ? EventRequest.SUSPEND_EVENT_THREAD
                : breakpoint.getSuspendPolicy());
        request.enable();
        requests.get(breakpoint).add(request);
    }
}
