/*
 * Debuggee of DebuggerTest: prints "started", runs a short-lived thread "worker", starts a thread
 * "spinner" that loops over two lines in spin() and prints "spinning" once it does, then prints
 * "answer <n>" whenever Answer.value() changes (through hot code replacement).
 */
package com.sap.jvm.debugging.debuggee;

public final class CoreDebuggee {
    static volatile int counter;
    static volatile boolean spinning;

    public static void main(final String[] args) throws InterruptedException {
        System.out.println("started");
        final Thread worker = new Thread(() -> counter++, "worker");
        worker.start();
        worker.join();
        final Thread spinner = new Thread(CoreDebuggee::spin, "spinner");
        spinner.setDaemon(true);
        spinner.start();
        while (!spinning) {
            Thread.sleep(1);
        }
        System.out.println("spinning");
        for (int last = 0;; Thread.sleep(20)) {
            if (Answer.value() != last) {
                last = Answer.value();
                System.out.println("answer " + last);
            }
        }
    }

    static void spin() {
        spinning = true;
        while (true) {
            counter++;
            counter--;
        }
    }
}
