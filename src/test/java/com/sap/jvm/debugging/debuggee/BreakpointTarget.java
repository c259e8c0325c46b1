/*
 * Debuggee of BreakpointsTest: a loop calling a method that reads a field, writes the field, an
 * anonymous inner class, a caught and an uncaught exception and a class loaded late. Comments
 * starting with @ mark the lines the test looks up.
 */
package com.sap.jvm.debugging.debuggee;

public class BreakpointTarget {
    static int counter;

    public static void main(final String[] args) {
        for (int i = 0; i < 10; i++) {
            counter = step(i); // @loop
        }
        counter = step("ab");
        new Runnable() {
            @Override
            public void run() {
                System.out.println("inner"); // @inner
            }
        }.run();
        try {
            throw new Failure(); // @caught
        } catch (final Failure e) {
            System.out.println(Later.value());
        }
        throw new UnsupportedOperationException("uncaught"); // @uncaught
    }

    static int step(final int i) {
        final int twice = i * 2; // @step
        return twice + counter % 2;
    }

    static int step(final String s) {
        return s.length();
    }

    static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }
}

class Later {
    static int value() {
        return 42; // @later
    }
}
