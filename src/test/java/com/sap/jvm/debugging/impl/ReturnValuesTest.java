/*
 * Return values as variables against a child debuggee (ReturnValuesTarget): a step over the line
 * "int n = compute(a) + other(b).length();" shows what the calls returned, as the options say.
 */
package com.sap.jvm.debugging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.jvm.debugging.Debuggee;
import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.DebuggerFactory;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.debuggee.ReturnValuesTarget;
import com.sap.jvm.debugging.types.IntegerHandle;
import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Acts as its own ThreadStateListener: reports of thread main go into a queue that await()
 * filters, while stepOverLine drives one round of ReturnValuesTarget for each option setting.
 */
class ReturnValuesTest implements ThreadStateListener {
    /**
     * Names under which return values appear among the top frame's variables; the leading angle
     * bracket sets them apart from the locals.
     */
    private static final String COMPUTE = "<compute() returned>";
    private static final String OTHER = "<other() returned>";
    private static final String LENGTH = "<length() returned>";

    /**
     * Filled by threadsChanged on the listener's thread and drained by await() on the test thread;
     * reports that don't match a test are dropped.
     */
    private final BlockingQueue<ThreadHandle> reports = new LinkedBlockingQueue<>();

    @Test
    void stepOverShowsReturnValuesAsTheOptionsSay() throws Exception {
        try (Debuggee debuggee = Debuggee.start(ReturnValuesTarget.class)) {
            Debugger debugger = DebuggerFactory.connect("127.0.0.1", debuggee.port(), this, null, null, false);
            // The first report of main, whatever its state, gives its handle.
            ThreadHandle main = await(t -> true);
            debugger.setReturnValuesAsVariables(true, false, false, false, new String[0]);
            // Round 0 has a = 20 and b = "ab", so compute returns 40, other returns "abxyz" and
            // length() returns 5.
            Map<String, ValueHandle> all = stepOverLine(debuggee, main, 0);
            assertEquals(Set.of(COMPUTE, OTHER, LENGTH), all.keySet());
            assertEquals(40, ((IntegerHandle) all.get(COMPUTE)).get());
            StringHandle other = (StringHandle) all.get(OTHER);
            assertEquals("abxyz", other.substring(0, other.length()));
            // With the fourth flag set, other()'s value, on which length() is called, is no longer
            // shown; round 1 has a = 21, so compute returns 42.
            debugger.setReturnValuesAsVariables(true, false, false, true, new String[0]);
            Map<String, ValueHandle> noReceivers = stepOverLine(debuggee, main, 1);
            assertEquals(Set.of(COMPUTE, LENGTH), noReceivers.keySet());
            assertEquals(42, ((IntegerHandle) noReceivers.get(COMPUTE)).get());
            // The pattern matches the compute method, which drops its value and keeps the other
            // two.
            debugger.setReturnValuesAsVariables(true, false, false, false, new String[] {".*Target\\.compute"});
            assertEquals(Set.of(OTHER, LENGTH), stepOverLine(debuggee, main, 2).keySet());
            // With the first flag cleared no return values are shown at all; round 3 is the
            // debuggee's last.
            debugger.setReturnValuesAsVariables(false, false, false, false, new String[0]);
            assertEquals(Set.of(), stepOverLine(debuggee, main, 3).keySet());
            debugger.disconnect();
        }
    }

    /** Stops main spinning in round i, steps to the line and over it: the return values then. */
    private Map<String, ValueHandle> stepOverLine(Debuggee debuggee, ThreadHandle main, int i) throws Exception {
        // The debuggee prints "waiting i" just before it spins, so main is then in that round's
        // loop or still inside println.
        assertTrue(debuggee.awaitOutput("waiting " + i, 20));
        ThreadHandle thread;
        // A suspension may land inside println rather than in the spin loop; then the thread is
        // resumed, its running report awaited, and the suspension tried again, at most 20 times.
        for (int tries = 0;; tries++) { // until it is stopped in main, not in println
            main.suspend();
            thread = await(ThreadHandle::isSuspended);
            if (thread.getFrames()[0].toString().contains("ReturnValuesTarget.main(")) {
                break;
            }
            assertTrue(tries < 20, thread.getFrames()[0].toString());
            thread.resume();
            await(t -> !t.isSuspended());
        }
        // Clearing wait ends the spin; the first step leaves the loop for the line with the calls,
        // the second runs that line and ends on the next println, where n is in scope.
        thread.getFrames()[0].setVariable("wait", ValueFactory.create(false), true);
        thread.stepOver();
        thread = await(ThreadHandle::hasEndedStep);
        thread.stepOver();
        thread = await(ThreadHandle::hasEndedStep);
        Map<String, ValueHandle> values = new HashMap<>();
        for (VariableHandle variable : thread.getFrames()[0].getVariables()) {
            values.put(variable.getName(), variable.getValue());
        }
        // n being present shows the step ended past the line; the filter then keeps only the
        // angle-bracketed return values.
        assertTrue(values.containsKey("n"), values.keySet().toString()); // after the line
        values.keySet().removeIf(name -> !name.startsWith("<"));
        // Resumed so main goes on to the next round and prints its "waiting".
        thread.resume();
        return values;
    }

    /** Waits up to 20 s for a report of thread main as tested. */
    private ThreadHandle await(Predicate<ThreadHandle> test) throws InterruptedException {
        // Each poll waits only the time left; once that is used up poll returns null at once on an
        // empty queue, and fail ends the test.
        long end = System.currentTimeMillis() + 20000;
        for (ThreadHandle t; (t = reports.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            if (test.test(t)) {
                return t;
            }
        }
        // fail has a generic return type, so its call can stand as the return value.
        return fail("no such report of main");
    }

    @Override
    public void threadsChanged(ThreadChanges c) {
        // Both started and changed threads count, so the first report of main after connecting is
        // caught as well.
        Stream.of(c.getStartedThreads(), c.getChangedThreads()).flatMap(Arrays::stream)
                .filter(t -> t.getName().equals("main")).forEach(reports::add);
    }

    @Override
    public void vmDied() {
    }
}
