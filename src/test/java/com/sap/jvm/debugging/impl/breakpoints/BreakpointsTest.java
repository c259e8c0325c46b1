/*
 * Breakpoints of every kind and their settings, created through Debugger and through
 * BreakpointListModel, against a child debuggee (BreakpointTarget).
 */
package com.sap.jvm.debugging.impl.breakpoints;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.debugging.Debuggee;
import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.DebuggerFactory;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.controller.packets.breakpoints.RelativeMethodLineBreakpointSpecificationImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.TypeLineBreakpointSpecificationImpl;
import com.sap.jvm.debugging.debuggee.BreakpointTarget;
import com.sap.jvm.debugging.presentation.BreakpointListModel;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.types.IntegerHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.VariableHandle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A shared listener queues each thread reported with breakpoints hit; each test starts the
 * debuggee, connects, sets breakpoints, calls start() and takes the hits in program order,
 * checking the place and the breakpoint of each.
 */
class BreakpointsTest {
    private static final String TARGET = BreakpointTarget.class.getName();
    /**
     * Later is package-private in another package, so its name is written out instead of taken
     * from the class.
     */
    private static final String LATER = "com.sap.jvm.debugging.debuggee.Later";
    /**
     * The JVM signature picks the int overload of step rather than step(String).
     */
    private static final String STEP = TARGET + ".step(I)I";

    private final BlockingQueue<ThreadHandle> hits = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> failures = new LinkedBlockingQueue<>();
    /** The changed threads of the last report with a hit */
    private volatile ThreadHandle[] reported;
    /**
     * A thread is queued once for each report in which it has hits, and reported is overwritten
     * with that report's changed threads.
     */
    private final ThreadStateListener listener = new ThreadStateListener() {
        @Override
        public void threadsChanged(final ThreadChanges changes) {
            for (final ThreadHandle thread : changes.getChangedThreads()) {
                if (thread.getBreakpointsHit().length > 0) {
                    reported = changes.getChangedThreads();
                    hits.add(thread);
                }
            }
        }

        @Override
        public void vmDied() {
        }
    };

    /** The line of the debuggee marked with the comment. */
    private static int line(final String marker) throws Exception {
        // Reads the debuggee's source relative to the working directory; the returned number is
        // 1-based, so index i gives line i + 1.
        final List<String> lines = Files.readAllLines(
                Path.of("src/test/java", TARGET.replace('.', '/') + ".java"));
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).endsWith("// " + marker)) {
                return i + 1;
            }
        }
        // A marker that no line ends with fails the test at once.
        throw new AssertionError(marker);
    }

    /** The next thread stopped at a breakpoint; its top frame must be at the place. */
    private ThreadHandle next(final String place) throws InterruptedException {
        // 20 s without a hit fails naming the place; a thread with no frames compares as an empty
        // string and so fails the place check.
        final ThreadHandle thread = hits.poll(20, TimeUnit.SECONDS);
        assertNotNull(thread, "no hit at " + place);
        final String frame = thread.getFrames().length > 0 ? thread.getFrames()[0].toString() : "";
        assertTrue(frame.contains(place), frame + " is not at " + place);
        return thread;
    }

    private ThreadHandle expect(final Breakpoint breakpoint, final String place) throws InterruptedException {
        final ThreadHandle thread = next(place);
        // The hit must be this breakpoint alone, not it together with another one at the same
        // place.
        assertArrayEquals(new Breakpoint[] { breakpoint }, thread.getBreakpointsHit());
        return thread;
    }

    /**
     * Reads an int local of the top frame by name; a value that is not an IntegerHandle fails the
     * cast, and an absent name fails with the name.
     */
    private static int valueOf(final ThreadHandle thread, final String local) {
        for (final VariableHandle variable : thread.getFrames()[0].getVariables()) {
            if (variable.getName().equals(local)) {
                return ((IntegerHandle) variable.getValue()).get();
            }
        }
        throw new AssertionError(local);
    }

    @Test
    void everyKindStopsWhereItShould() throws Exception {
        try (Debuggee debuggee = Debuggee.start(BreakpointTarget.class)) {
            final Debugger debugger = DebuggerFactory.connect("127.0.0.1", debuggee.port(), listener, null, null, true);
            final Breakpoint[] breakpoints = {
                debugger.createMethodLineBreakpoint(TARGET + ".main", line("@loop"), false),
                debugger.createMethodEntryBreakpoint(TARGET + ".step"), debugger.createMethodBciBreakpoint(STEP, 2),
                debugger.createMethodLineBreakpoint(STEP, 1, true),
                debugger.createWatchPoint(TARGET, "counter", true, false), debugger.createMethodExitBreakpoint(STEP),
                debugger.createWatchPoint(TARGET, "counter", false, true),
                debugger.createMethodEntryBreakpoint(TARGET + ".step(Ljava/lang/String;)I"),
                debugger.createTypeLineBreakpoint(line("@inner"), TARGET),
                debugger.createExceptionBreakpoint(TARGET + "$Failure", true, false, false),
                debugger.createLineBreakpoint(LATER, line("@later"), "later"),
                debugger.createExceptionBreakpoint(UnsupportedOperationException.class.getName(), false, true, false) };
            // Places are checked by containment, so each need only be a piece of the top frame's
            // text such as method, line and bci.
            final String main = "main([Ljava/lang/String;)V line ";
            final String step = "step(I)I line " + line("@step");
            final String next = "step(I)I line " + (line("@step") + 1);
            final String[] places = { main + line("@loop"), step + ", bci 0", step + ", bci 2", next + ", bci 4",
                next + ", bci 5", next, main + line("@loop"), "step(Ljava/lang/String;)I",
                "$1.run()V line " + line("@inner"), main + line("@caught"), LATER + ".value()I line " + line("@later"),
                main + line("@uncaught") };
            for (final Breakpoint breakpoint : breakpoints) {
                breakpoint.setEnabled(true);
            }
            debugger.start();
            // Disabled after its first hit, each stops once, in the order of the program.
            for (int i = 0; i < breakpoints.length; i++) {
                // Disabling each breakpoint after its hit keeps the nine later loop passes from
                // stopping again at @loop and in step.
                final ThreadHandle thread = expect(breakpoints[i], places[i]);
                breakpoints[i].setEnabled(false);
                thread.resume();
            }
            // The uncaught exception ends main, so the debuggee exits with status 1; after that no
            // hit may be left in the queue.
            assertEquals(1, debuggee.waitFor(20));
            assertNull(hits.poll());
        }
    }

    @Test
    void settingsDecideWhichPassStops() throws Exception {
        try (Debuggee debuggee = Debuggee.start(BreakpointTarget.class)) {
            final Debugger debugger = DebuggerFactory.connect("127.0.0.1", debuggee.port(), listener, null, null, true);
            // With hit count 3 the line stops on the third call of step(int), where i is 2.
            final Breakpoint third = debugger.createMethodLineBreakpoint(STEP, 1, true);
            third.setHitCount(3);
            final Breakpoint condition = debugger.createMethodLineBreakpoint(TARGET + ".main", line("@loop"), false);
            // Only the pass with i == 5 stops; since it does not suspend only its thread, the
            // whole VM stops, and resumeAll rather than thread.resume goes on.
            condition.setBooleanCondition("i == 5");
            condition.setSuspendsThread(false);
            final Breakpoint failing = debugger.createTypeLineBreakpoint(line("@inner"), TARGET);
            // A condition naming an unknown variable still stops, and the failure listener
            // receives the condition's text.
            failing.setBooleanCondition("nosuch > 0");
            failing.addConditionFailureListener((breakpoint, text, message) -> failures.add(text));
            // Never hit: skipping all breakpoints before the resume lets main run through
            // Later.value() to the uncaught exception and exit status 1.
            final Breakpoint skipped = debugger.createLineBreakpoint(LATER, line("@later"), null);
            for (final Breakpoint breakpoint : new Breakpoint[] { third, condition, failing, skipped }) {
                breakpoint.setEnabled(true);
            }
            debugger.start();
            ThreadHandle thread = expect(third, "step(I)I");
            assertEquals(2, valueOf(thread, "i"));
            thread.resume();
            thread = expect(condition, "main(");
            assertEquals(5, valueOf(thread, "i"));
            // the whole VM stopped, and every thread is reported so
            assertTrue(reported.length > 1 && Arrays.stream(reported).allMatch(ThreadHandle::isSuspended));
            debugger.resumeAll();
            thread = expect(failing, "$1.run()V");
            assertEquals("nosuch > 0", failures.poll());
            debugger.setSkipAllBreakpoints(true);
            thread.resume();
            assertEquals(1, debuggee.waitFor(20));
            assertNull(hits.poll());
        }
    }

    @Test
    void listModelUpdatesTheBreakpoints() throws Exception {
        try (Debuggee debuggee = Debuggee.start(BreakpointTarget.class)) {
            final Debugger debugger = DebuggerFactory.connect("127.0.0.1", debuggee.port(), listener, null, null, true);
            final BreakpointListModel model = new BreakpointListModel();
            // Specifications are parsed from strings: the method with relative line +0, and type
            // plus line number for the other two.
            final BreakpointSpecification entry = new RelativeMethodLineBreakpointSpecificationImpl(STEP + ":+0");
            final BreakpointSpecification inner = new TypeLineBreakpointSpecificationImpl(
                    TARGET + ":" + line("@inner"));
            final BreakpointSpecification later = new TypeLineBreakpointSpecificationImpl(LATER + ":" + line("@later"));
            // The inner specification goes in disabled; the exception breakpoint below is made
            // directly on the debugger, outside the model, and the local shadows the field of the
            // same name.
            model.update(new BreakpointSpecification[] { entry, inner.setEnabled(false), later }, debugger, null);
            final Breakpoint reported = debugger.createExceptionBreakpoint(TARGET + "$Failure", true, true, true);
            reported.setEnabled(true);
            debugger.start();
            ThreadHandle thread = next("step(I)I line " + line("@step") + ", bci 0");
            // The model maps the breakpoint that was hit back to the specification it came from.
            assertEquals(entry.getName(), model.getName(thread.getBreakpointsHit()[0]).getName());
            // removed: no more stops in step; changed: the disabled one now stops
            model.update(new BreakpointSpecification[] { inner, later }, debugger, null);
            thread.resume();
            next("$1.run()V").resume();
            // suspend none: reported while the thread runs on to the next breakpoint unresumed
            thread = hits.poll(20, TimeUnit.SECONDS);
            assertNotNull(thread);
            // The hit is the exception breakpoint made directly, which the model never knew.
            assertArrayEquals(new Breakpoint[] { reported }, thread.getBreakpointsHit());
            // Later's breakpoint still maps to its specification after the second update.
            assertEquals(later.getName(), model.getName(next(LATER).getBreakpointsHit()[0]).getName());
            // Exiting with 0 while the thread is stopped in Later.value() ends the debuggee before
            // the uncaught exception, so status 0 shows the exit came from the debugger.
            debugger.exitVm(0);
            assertEquals(0, debuggee.waitFor(20));
        }
    }
}
