/*
 * Snapshot of a thread group of the debuggee: its name and, up to the root, its parent groups are
 * read once at construction.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ThreadGroupHandle;
import com.sap.jvm.jdi.ThreadGroupReference;

public final class ThreadGroupHandleImpl implements ThreadGroupHandle {

    private final String name;

    private final ThreadGroupHandleImpl parent;

    public ThreadGroupHandleImpl(final ThreadGroupReference group) {
        this.name = group.name();
        final ThreadGroupReference parentGroup = group.parent();
        this.parent = parentGroup == null ? null : new ThreadGroupHandleImpl(parentGroup);
    }

    @Override
    public ThreadGroupHandle getParent() {
        return this.parent;
    }

    @Override
    public String getName() {
        return this.name;
    }

}
