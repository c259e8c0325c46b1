/*
 * Builds the StackTracker that catches the return values of the calls a step passes over, from the
 * tracking stack of the stepped method and the bcis the step covers.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.tools.jdi.StackTracker;

public final class StackTrackerHelper {

    private StackTrackerHelper() {
    }

    public static StackTracker getStackTrackerForBcis(TrackingStackCreator creator, int[] bcis, boolean trackAll,
            DebuggerImpl debugger) {
        throw new UnsupportedOperationException("Return values as variables");
    }
}
