/*
 * Debuggee class that DebuggerTest replaces in the running debuggee.
 */
package com.sap.jvm.debugging.debuggee;

public final class Answer {
    public static int value() {
        return 1;
    }
}
