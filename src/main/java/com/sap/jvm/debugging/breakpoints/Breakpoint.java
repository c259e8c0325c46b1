/*
 * A breakpoint set in the debuggee. Its settings (enabled state, hit count, condition, ignored
 * threads, ignored and included locations, suspend mode) can be changed while it exists; condition
 * failures are reported to the registered listeners. toString is a stable description of where it
 * stops.
 */
package com.sap.jvm.debugging.breakpoints;

public interface Breakpoint {

    /**
     * Told when the condition of a breakpoint cannot be evaluated.
     */
    interface ConditionFailureListener {
        void conditionFailed(Breakpoint breakpoint, String condition, String message);
    }

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * @param hitCount the number of hits before the breakpoint stops, -1 for none
     */
    void setHitCount(int hitCount);

    void setBooleanCondition(String condition);

    /**
     * @param condition an expression whose change of value stops, null to clear the condition
     */
    void setValueChangeCondition(String condition);

    void setIgnoredThreads(long[] threadIds);

    void setIgnoredLocations(BreakpointLocation[] locations);

    void setIncludedLocations(BreakpointLocation[] locations);

    void setSuspendsThread(boolean suspendsThread);

    void addConditionFailureListener(ConditionFailureListener listener);

}
