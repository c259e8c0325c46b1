/*
 * A breakpoint as the frontend describes it: a name whose form depends on the kind, plus settings
 * shared by all kinds (enabled, suspend mode, hit count, condition, ignored threads, ignored and
 * included locations). Specifications are immutable: every setter returns a modified copy.
 * createBreakpoint turns one into a breakpoint of a debugger.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.BreakpointLocation;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The specification of a breakpoint.
 */
public interface BreakpointSpecification {

  /**
   * @return the name, e.g. <code>method:line</code>
   */
  String getName();

  /**
   * @return the kind of breakpoint
   */
  BreakpointType getType();

  boolean isEnabled();

  BreakpointSpecification setEnabled(boolean enabled);

  /**
   * @return <code>true</code> if a hit suspends only the thread, <code>false</code> for the VM
   */
  boolean isSuspendThread();

  BreakpointSpecification setSuspendThread(boolean suspendThread);

  /**
   * @return the hit count, -1 for none
   */
  int getHitCount();

  /**
   * @param hitCount the hit count; values of 1 or less mean none
   */
  BreakpointSpecification setHitCount(int hitCount);

  boolean hasCondition();

  /**
   * @return whether the condition is a boolean expression that must be true for a hit
   */
  boolean isBooleanCondition();

  /**
   * @return whether the condition is an expression whose value must change for a hit
   */
  boolean isValueChangeCondition();

  /**
   * @return the condition, <code>null</code> for none
   */
  String getCondition();

  /**
   * @param condition the condition, <code>null</code> to clear it
   * @param isBoolean <code>true</code> for a boolean condition, <code>false</code> for a value change
   */
  BreakpointSpecification setCondition(String condition, boolean isBoolean);

  /**
   * @return the id of a single thread whose hits are ignored, 0 for none
   */
  long getThreadToBeIgnored();

  BreakpointSpecification setThreadToBeIgnored(long threadId);

  long[] getIgnoredThreads();

  BreakpointSpecification setIgnoredThreads(long[] threadIds);

  BreakpointLocation[] getIgnoredLocations();

  BreakpointSpecification setIgnoredLocations(BreakpointLocation[] locations);

  BreakpointLocation[] getIncludedLocations();

  BreakpointSpecification setIncludedLocations(BreakpointLocation[] locations);

  /**
   * @return whether <code>other</code> has the same kind and the same kind-specific attributes, so
   *         that an existing breakpoint can be updated instead of replaced
   */
  boolean equalNonDefaultAttributes(BreakpointSpecification other);

  /**
   * Creates the breakpoint in the debugger and applies all settings to it.
   */
  Breakpoint createBreakpoint(Debugger debugger);

  /**
   * Writes this specification; the kind is not written.
   */
  void write(DataOutputStream out) throws IOException;

  void print(PrintStream stream);
}
