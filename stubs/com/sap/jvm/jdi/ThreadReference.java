/*
 * Stands in for the JDK's com.sun.jdi.ThreadReference (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses, plus the extensions marked below. VirtualMachineFactory
 * hands every call on to the JDK type.
 */
package com.sap.jvm.jdi;

import com.sap.jvm.tools.jdi.StackTracker;

import java.util.List;

public interface ThreadReference extends ObjectReference {
    String name();

    void suspend();

    void resume();

    int suspendCount();

    int status();

    boolean isSuspended();

    ThreadGroupReference threadGroup();

    int frameCount() throws IncompatibleThreadStateException;

    List<StackFrame> frames() throws IncompatibleThreadStateException;

    StackFrame frame(int index) throws IncompatibleThreadStateException;

    List<StackFrame> frames(int start, int length) throws IncompatibleThreadStateException;

    List<ObjectReference> ownedMonitors() throws IncompatibleThreadStateException;

    ObjectReference currentContendedMonitor() throws IncompatibleThreadStateException;

    /** Extension: sets the return-value tracking state of this thread (null clears it). */
    void setStackTracker(StackTracker tracker);

    /** Extension: the return-value tracking state of this thread, or null. */
    StackTracker getStackTracker();
}
