/*
 * Debuggee of ExpressionEvaluationManagerTest: run() holds the locals the test evaluates and calls
 * stop(), where the test's breakpoint is.
 */
package com.sap.jvm.debugging.debuggee;

import java.util.ArrayList;
import java.util.List;

public class EvalTarget {
    private final String name = "target";

    public static void main(final String[] args) {
        new EvalTarget().run();
    }

    void run() {
        final int a = 3, b = 4;
        final int[] arr = {10, 20, 30};
        final List<String> list = new ArrayList<>(List.of("x", "y"));
        stop();
        System.out.println(this.name + a + b + arr.length + list);
    }

    static void stop() {
        // the test's breakpoint
    }
}
