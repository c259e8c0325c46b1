/*
 * Handle for a method of the debuggee, as far as return-value tracking needs it.
 */
package com.sap.jvm.debugging.types;

import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;

public interface MethodHandle {

    /**
     * @return the creator of return-value trackers for this method, or null if there is none
     */
    TrackingStackCreator getTrackingStackCreator();

    /**
     * @return every bytecode index on the same source line as bci
     */
    int[] getBcisOnSameLine(int bci);

    long getMethodId();

}
