/*
 * A debuggee for the backend daemon tests: it waits up to a minute and ends, unless a debugger
 * ends it first.
 */
package com.sap.jvm.debugging.debuggee;

public final class DaemonDebuggee {

    public static void main(final String[] args) throws InterruptedException {
        Thread.sleep(60000);
    }
}
