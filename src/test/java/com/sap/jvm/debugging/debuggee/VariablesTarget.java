/*
 * Debuggee of VariableTreeModelTest: run() holds the locals the test shows, prints "stopped" and
 * spins until the test clears hold (a step ends only in running code); then it prints value.
 */
package com.sap.jvm.debugging.debuggee;

import java.util.ArrayList;
import java.util.List;

public class VariablesTarget {
    static int counter = 7;

    private final String name = "target";

    private volatile boolean hold = true;

    public static void main(final String[] args) {
        new VariablesTarget().run(3, 4);
    }

    void run(final int a, final int b) {
        final int[] arr = new int[250];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = i * 10;
        }
        final List<String> list = new ArrayList<>(List.of("x", "y", "z"));
        final StringBuilder sb = new StringBuilder("built");
        final int[] none = null;
        int value = 5;
        System.out.println("stopped");
        while (this.hold) {
            Thread.onSpinWait();
        }
        System.out.println("value=" + value + arr.length + list + sb + none + counter + a + b);
    }
}
