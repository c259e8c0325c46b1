/*
 * Keeps the debugger's backend breakpoints in step with the breakpoint list edited in the dialog.
 * Each call to update rebuilds three parallel stores from the given specifications: the
 * name-and-type-to-breakpoint map, the breakpoint-to-specification map, and the ordered list of
 * specifications. A backend breakpoint whose name and type are still present is reused and patched
 * when only default attributes changed. Otherwise it is disabled and a new one is created. The
 * breakpoint-to-specification map also serves getName lookups for other callers.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model for the breakpoints dialog which manages a list of all breakpoints.
 * 
 */
public final class BreakpointListModel implements BreakpointNameService {

  /** stores the set of breakpoints */
  private final Map<BreakpointNameWithType, Breakpoint> breakpoints = new LinkedHashMap<BreakpointNameWithType, Breakpoint>();
  /** the stored breakpoint specifications */
  private final List<BreakpointSpecification> specs = new ArrayList<BreakpointSpecification>();
  /** mapping from backend breakpoint to name */
  private final Map<Breakpoint, BreakpointSpecification> breakpoint2Name = new HashMap<Breakpoint, BreakpointSpecification>();

  /**
   * Retrieves the list of breakpoints which are managed by this object.
   * @return the breakpoint list
   */
  public BreakpointSpecification[] getBreakpoints() {
    // The array comes out in the order the specifications were added during the last update.
    return specs.toArray(new BreakpointSpecification[breakpoints.size()]);
  }

  /**
   * Updates the breakpoint list.
   * @param bps the new breakpoints as specified by the given array
   * @param debugger the debugger used to create new breakpoints
   * @param listener the listener to add to newly created breakpoints
   */
  public void update(
      BreakpointSpecification[] bps,
      Debugger debugger, 
      Breakpoint.ConditionFailureListener listener) {
    // Snapshots of the previous state, so the live stores can be cleared and refilled while old
    // breakpoints are still found by name. Matched entries are removed from these copies, so only
    // unmatched ones are left at the end.
    Map<BreakpointNameWithType, Breakpoint> oldBreakpoints = new HashMap<BreakpointNameWithType, Breakpoint>(breakpoints);
    Map<Breakpoint, BreakpointSpecification> oldMapping = new HashMap<Breakpoint, BreakpointSpecification>(breakpoint2Name);

    breakpoints.clear();
    breakpoint2Name.clear();
    specs.clear();

    for (BreakpointSpecification bp : bps) {
      BreakpointNameWithType name = new BreakpointNameWithType(bp.getName(), bp.getType());
      // Name and type together form the key. A specification that keeps its name but changes its
      // type therefore gets no old breakpoint and a new one is created.
      Breakpoint backendBreakpoint = oldBreakpoints.remove(name);
      // determine whether there is already a breakpoint for the given name
      BreakpointSpecification oldBp = oldMapping.remove(backendBreakpoint);
      // A found breakpoint with no recorded specification cannot be patched, because the attribute
      // diff needs the old specification. It is disabled and dropped instead.
      if (oldBp == null && backendBreakpoint != null) {
        // should actually never occur, but recover nevertheless 
        assert false;
        backendBreakpoint.setEnabled(false);
        backendBreakpoint = null;
      }
      // when non default attributes change, we have to delete the old breakpoint and create a new one.
      // Otherwise, we can update the existing one so that hit counts and other things are transferred
      if (requiresNewBreakpoint(bp, oldBp)) {
        // This branch is reached only with a non-null oldBp, which came from a found backend
        // breakpoint, so the disable acts on the old one before it is replaced.
        backendBreakpoint.setEnabled(false);
        backendBreakpoint = null;
      }

      if (backendBreakpoint == null) {
        createBreakpoint(bp, debugger, listener);
      } else {
        // update backend breakpoint
        updateBreakpoint(bp, oldBp, backendBreakpoint);
      }
    }
    // All remaining breakpoints in oldBreakpoints have been deleted meanwhile
    for (Breakpoint b : oldBreakpoints.values()) {
      b.setEnabled(false);
    }
  }

  /**
   * Computes whether a new breakpoint has to be created because the non default
   * attributes of the old and new specification differ.
   * @param newBp the new breakpoint
   * @param oldBp the old breakpoint
   * @return true if the old backend breakpoint has to be replaced by a new one
   */
  private boolean requiresNewBreakpoint(BreakpointSpecification newBp, BreakpointSpecification oldBp) {
    // When nothing is known about the old breakpoint, the caller creates a new one anyway, so
    // reporting false changes nothing.
    if (oldBp == null) {
      return false; // no old breakpoint to replace
    }
    return !newBp.equalNonDefaultAttributes(oldBp);
  }

  /**
   * Creates a new breakpoint with the given debugger
   * @param bp the breakpoint
   * @param debugger the debugger
   * @param listener a listener to be added to the created breakpoint
   */
  private void createBreakpoint(
      BreakpointSpecification bp, 
      Debugger debugger,
      Breakpoint.ConditionFailureListener listener) {
    // create new backend breakpoint
    Breakpoint b = bp.createBreakpoint(debugger);
    b.addConditionFailureListener(listener);
    // When two specifications share a name and type, the later one wins the map slot and the
    // earlier backend breakpoint is disabled. The specification list still receives every entry.
    Breakpoint old = breakpoints.put(new BreakpointNameWithType(bp.getName(), bp.getType()), b);
    if (old != null) {
      // May happen if two breakpoints with exactly the same name have been specified
      breakpoint2Name.remove(old);
      old.setEnabled(false);
    }
    breakpoint2Name.put(b, bp);
    specs.add(bp);
  }

  /**
   * Updates the given backendBreakpoint by migrating all attributes of newBp which differ
   * from oldBp and stores all specs in the corresponding stores.
   * @param newBp the specification of the new breakpoint
   * @param oldBp the specification of the old breakpoint
   * @param backendBp the backend breakpoint
   */
  private void updateBreakpoint(BreakpointSpecification newBp, BreakpointSpecification oldBp, Breakpoint backendBp) {
    // The reused backend breakpoint is registered under the new specification before any
    // attributes are patched. Only differing attributes are pushed, so untouched state such as hit
    // counts carries over.
    breakpoints.put(new BreakpointNameWithType(newBp.getName(), newBp.getType()), backendBp);
    breakpoint2Name.put(backendBp, newBp);
    specs.add(newBp);
    if (newBp.getHitCount() != oldBp.getHitCount()) {
      backendBp.setHitCount(newBp.getHitCount());
    }
    // A condition is re-sent when its presence changed, or when both specifications have one and
    // the kind or text differs. For example, old boolean "x>0" and new value-change "x>0" differ
    // in kind, so setValueChangeCondition is called.
    if (newBp.hasCondition() != oldBp.hasCondition()
        || newBp.hasCondition() 
          && (newBp.isBooleanCondition() != oldBp.isBooleanCondition() 
              || !newBp.getCondition().equals(oldBp.getCondition())) ) {
      if (newBp.isBooleanCondition()) {
        backendBp.setBooleanCondition(newBp.getCondition());
      } else {
        backendBp.setValueChangeCondition(newBp.getCondition());
      }
    }
    // Arrays.equals compares contents, so an edit that rebuilds an identical array pushes nothing
    // to the backend.
    if (!Arrays.equals(newBp.getIgnoredThreads(), oldBp.getIgnoredThreads())) {
      backendBp.setIgnoredThreads(newBp.getIgnoredThreads());
    }
    if (!Arrays.equals(newBp.getIgnoredLocations(), oldBp.getIgnoredLocations())) {
      backendBp.setIgnoredLocations(newBp.getIgnoredLocations());
    }
    if (!Arrays.equals(newBp.getIncludedLocations(), oldBp.getIncludedLocations())) {
      backendBp.setIncludedLocations(newBp.getIncludedLocations());
    }
    if (newBp.isSuspendThread() != oldBp.isSuspendThread()) {
      backendBp.setSuspendsThread(newBp.isSuspendThread());
    }
    // Enabled state is patched last, after the other attributes have been applied.
    if (newBp.isEnabled() != oldBp.isEnabled()) {
      backendBp.setEnabled(newBp.isEnabled());
    }
  }

  /** {@inheritDoc} */
  @Override
  public BreakpointNameWithType getName(Breakpoint breakpoint) {
    // Returns null for any breakpoint that is not in the current mapping, such as one disabled
    // during the last update.
    BreakpointSpecification bp = breakpoint2Name.get(breakpoint);
    return (bp != null ? new BreakpointNameWithType(bp.getName(), bp.getType()) : null);
  }
}
