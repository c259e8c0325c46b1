/*
 * Debuggee of ReturnValuesTest: four rounds in main, each prints "waiting <i>", spins until the
 * debugger clears the local wait, then runs the line whose return values are shown.
 */
package com.sap.jvm.debugging.debuggee;

public final class ReturnValuesTarget {

    public static void main(final String[] args) {
        for (int i = 0; i < 4; i++) {
            final int a = 20 + i;
            final String b = i == 0 ? "ab" : "abc";
            boolean wait = true;
            System.out.println("waiting " + i);
            while (wait) {
            }
            int n = compute(a) + other(b).length();
            System.out.println("n " + n);
        }
    }

    static int compute(final int a) {
        return 2 * a;
    }

    static String other(final String b) {
        return b + "xyz";
    }
}
