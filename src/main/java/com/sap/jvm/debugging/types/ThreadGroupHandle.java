/*
 * Handle for a thread group of the debuggee.
 */
package com.sap.jvm.debugging.types;

public interface ThreadGroupHandle {

    /**
     * @return the parent group, or null for the root group
     */
    ThreadGroupHandle getParent();

    String getName();

}
