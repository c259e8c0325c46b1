/*
 * Looks up the debuggee's threads by id and tells which thread and frame are selected.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.types.ThreadHandle;

public interface ThreadRegistry {

    /**
     * @return the thread with the given id, or null if unknown
     */
    ThreadHandle get(long id);

    /**
     * @return the id of the selected thread, 0 if none
     */
    long getSelectedThread();

    /**
     * @return the index of the selected frame; negative means the top frame
     */
    int getSelectedFrame();

}
