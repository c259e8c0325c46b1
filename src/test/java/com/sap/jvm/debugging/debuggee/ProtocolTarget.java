/*
 * Debuggee of ProtocolTest: run() stops at the test's breakpoint on its fourth line, prints value
 * and the answer, takes the list's size, then sleeps so that the test can suspend and resume all
 * threads.
 */
package com.sap.jvm.debugging.debuggee;

import java.util.ArrayList;
import java.util.List;

public class ProtocolTarget {

    public static void main(final String[] args) throws InterruptedException {
        new ProtocolTarget().run(3);
    }

    void run(final int a) throws InterruptedException {
        final List<String> list = new ArrayList<>(List.of("x", "y"));
        final StringBuilder sb = new StringBuilder("built");
        int value = a + 2;
        value++;
        System.out.println("value=" + value + " answer=" + Answer.value() + list + sb);
        final int size = list.size();
        Thread.sleep(60000);
    }
}
