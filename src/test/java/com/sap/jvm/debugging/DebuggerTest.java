/*
 * Tests of the debugger core against a child debuggee (CoreDebuggee): connecting and listening,
 * waiting for the start, thread reports, suspend, resume and step, exit, disconnect, hot code
 * replacement (a breakpoint in the replaced class hits again, its hit allows stack access) and the disassembly of a loaded class.
 */
package com.sap.jvm.debugging;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.jvm.debugging.debuggee.CoreDebuggee;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.StackFrame;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebuggerTest {

    /**
     * Each of these functions selects one part of a thread report, and Recorder.await searches
     * only that part.
     */
    private static final Function<ThreadChanges, ThreadHandle[]> STARTED = ThreadChanges::getStartedThreads;
    private static final Function<ThreadChanges, ThreadHandle[]> STOPPED = ThreadChanges::getStoppedThreads;
    private static final Function<ThreadChanges, ThreadHandle[]> CHANGED = ThreadChanges::getChangedThreads;
    /**
     * compile writes its replacement source into this class's package, so the class file it
     * produces can redefine this class.
     */
    private static final String ANSWER = "com.sap.jvm.debugging.debuggee.Answer";

    /**
     * Every report from the debugger ends up here; JUnit Jupiter by default creates a new test
     * instance per test, so no reports carry over between tests.
     */
    private final Recorder recorder = new Recorder();

    @TempDir
    Path dir;

    @Test
    void waitsForStartReportsThreadsAndExits() throws Exception {
        try (Debuggee debuggee = Debuggee.start(CoreDebuggee.class)) {
            // With the last argument true, the debuggee stays held until start(), so "started"
            // must still be missing one second later.
            Debugger debugger = DebuggerFactory.connect("127.0.0.1", debuggee.port(), recorder, null, null, true);
            recorder.await(STARTED, "main", t -> true);
            assertFalse(debuggee.awaitOutput("started", 1));
            debugger.start();
            assertTrue(debuggee.awaitOutput("started", 20));
            recorder.await(STARTED, "worker", t -> true);
            recorder.await(STOPPED, "worker", t -> true);
            assertTrue(debuggee.awaitOutput("spinning", 20));
            // A suspended thread can read its frames, so a report of spinner with frames confirms
            // the suspension took effect.
            debugger.suspendAll();
            recorder.await(CHANGED, "spinner", t -> t.isSuspended() && t.getFrames().length > 0);
            debugger.resumeAll();
            recorder.await(CHANGED, "spinner", t -> !t.isSuspended());
            debugger.exitVm(3);
            // The exit code passed to exitVm comes back as the child's exit value; waitFor gives
            // -1 only on timeout.
            assertEquals(3, debuggee.waitFor(20));
            assertTrue(recorder.died.await(20, TimeUnit.SECONDS));
        }
    }

    @Test
    void listensAndDisconnects() throws Exception {
        // Opening and closing a server socket on port 0 yields a port number that the listening
        // debugger can then use.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // listen blocks until the child connects, so it runs on another thread before the child
        // starts.
        CompletableFuture<Debugger> connection = CompletableFuture.supplyAsync(() -> {
            try {
                return DebuggerFactory.listen(port, recorder, null, null, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // With server=n the child connects out to the port the debugger is listening on.
        try (Debuggee debuggee = Debuggee.start("server=n,suspend=y,address=127.0.0.1:" + port, CoreDebuggee.class)) {
            Debugger debugger = connection.get(20, TimeUnit.SECONDS);
            recorder.await(STARTED, "main", t -> true);
            assertFalse(debuggee.output().contains("started"));
            // After the disconnect the debuggee runs on until it prints its first answer.
            debugger.disconnect();
            assertTrue(debuggee.awaitOutput("answer 1", 20));
            assertTrue(recorder.died.await(20, TimeUnit.SECONDS));
        }
    }

    @Test
    void stepOverMovesToTheNextLine() throws Exception {
        try (Debuggee debuggee = Debuggee.start(CoreDebuggee.class)) {
            // Unlike the first test, start() is never called here, and the debuggee still reaches
            // "spinning".
            Debugger debugger = DebuggerFactory.connect("127.0.0.1", debuggee.port(), recorder, null, null, false);
            ThreadHandle spinner = recorder.await(STARTED, "spinner", t -> true);
            assertTrue(debuggee.awaitOutput("spinning", 20));
            spinner.suspend();
            ThreadHandle suspended = recorder.await(CHANGED, "spinner", ThreadHandle::isSuspended);
            FrameHandle top = suspended.getFrames()[0];
            assertTrue(top.toString().startsWith(CoreDebuggee.class.getName() + ".spin"), top.toString());
            int line = line(top);
            suspended.stepOver();
            ThreadHandle stepped = recorder.await(CHANGED, "spinner", ThreadHandle::hasEndedStep);
            // The absolute difference accepts a step ending on the line either just below or just
            // above the line it started from.
            assertEquals(1, Math.abs(line(stepped.getFrames()[0]) - line));
            stepped.resume();
            recorder.await(CHANGED, "spinner", t -> !t.isSuspended());
            debugger.disconnect();
        }
    }

    @Test
    void redefinesAndDisassemblesAClass() throws Exception {
        try (Debuggee debuggee = Debuggee.start(CoreDebuggee.class)) {
            Debugger debugger = DebuggerFactory.connect("127.0.0.1", debuggee.port(), recorder, null, null, false);
            assertTrue(debuggee.awaitOutput("answer 1", 20));
            // Under (?s), . also matches line breaks, so value(), iconst_1 and ireturn must appear
            // in this order anywhere in the joined lines.
            String disassembly = String.join("\n", debugger.getDisassembly(ANSWER, 0).getLines());
            assertTrue(disassembly.matches("(?s).*value\\(\\).*iconst_1.*ireturn.*"), disassembly);

            // This body closes value() and opens a second method, so the class gains a method and
            // the redefinition is refused with a message about adding a method.
            String refused = debugger.redefineClasses(Map.of(ANSWER, compile("return 2; } static void added() {")));
            assertTrue(refused.contains("add method"), refused);
            // A successful redefinition reports the class name, and the running debuggee then
            // prints the new value.
            String replaced = debugger.redefineClasses(Map.of(ANSWER, compile("return 2;")));
            assertTrue(replaced.contains(ANSWER), replaced);
            assertTrue(debuggee.awaitOutput("answer 2", 20));
            debugger.disconnect();
        }
    }

    @Test
    void breakpointHitsAgainInAReplacedClass() throws Exception {
        try (Debuggee debuggee = Debuggee.start(CoreDebuggee.class)) {
            Debugger debugger = DebuggerFactory.connect("127.0.0.1", debuggee.port(), recorder, null, null, false);
            debugger.createMethodEntryBreakpoint(ANSWER + ".value").setEnabled(true);
            ThreadHandle main = recorder.await(CHANGED, "main", t -> t.getBreakpointsHit().length > 0);
            // A thread stopped at a breakpoint hit must allow access to its stack.
            assertTrue(main.canAccessStack());
            assertTrue(debugger.redefineClasses(Map.of(ANSWER, compile("return 2;"))).startsWith("Replaced"));
            // After the resume, the next call of value runs in the replaced class, and the entry
            // breakpoint must stop main there again.
            main.resume();
            recorder.await(CHANGED, "main", t -> t.getBreakpointsHit().length > 0);
            debugger.disconnect();
        }
    }

    /** The class file of Answer with the given body of value(). */
    private byte[] compile(String body) throws Exception {
        // Each call compiles in a new subdirectory, so class files from earlier calls are never
        // read back.
        Path source = Files.createTempDirectory(dir, "src").resolve("Answer.java");
        Files.writeString(source, "package com.sap.jvm.debugging.debuggee;\n"
                + "public final class Answer { public static int value() { " + body + " } }");
        // The compiler returns 0 on success, and with no -d option it writes Answer.class next to
        // the source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString()));
        return Files.readAllBytes(source.resolveSibling("Answer.class"));
    }

    private static int line(FrameHandle frame) {
        // The cast relies on the frame's mirror being a StackFrame, whose location gives the
        // source line.
        return ((StackFrame) frame.getMirror()).location().lineNumber();
    }

    /** Keeps what the debugger reports. */
    private static final class Recorder implements ThreadStateListener {
        /**
         * Reports queue in arrival order; await takes them off one by one and drops those that do
         * not match.
         */
        final BlockingQueue<ThreadChanges> changes = new LinkedBlockingQueue<>();
        final CountDownLatch died = new CountDownLatch(1);

        @Override
        public void threadsChanged(ThreadChanges c) {
            changes.add(c);
        }

        @Override
        public void vmDied() {
            died.countDown();
        }

        /** Waits up to 20 s for a report holding the named thread, in the given part, as tested. */
        ThreadHandle await(Function<ThreadChanges, ThreadHandle[]> part, String name, Predicate<ThreadHandle> test)
                throws InterruptedException {
            // One 20-second deadline covers all polls; once the remaining time is zero or
            // negative, poll returns null without waiting and the loop ends.
            long end = System.currentTimeMillis() + 20000;
            for (ThreadChanges c; (c = changes.poll(end - System.currentTimeMillis(), MILLISECONDS)) != null;) {
                for (ThreadHandle thread : part.apply(c)) {
                    if (thread.getName().equals(name) && test.test(thread)) {
                        return thread;
                    }
                }
            }
            // fail throws, so its result is never really returned; the message lists only the
            // reports not yet consumed.
            return fail("no report of " + name + " in " + Arrays.toString(changes.toArray()));
        }
    }
}
