/*
 * Evaluates expressions in the caller frame of a child debuggee stopped at a breakpoint.
 */
package com.sap.jvm.debugging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.jvm.debugging.Debuggee;
import com.sap.jvm.debugging.debuggee.EvalTarget;
import com.sap.jvm.debugging.impl.ExpressionEvaluationManager.EvaluationException;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.VirtualMachineFactory;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.ClassPrepareEvent;
import com.sap.jvm.jdi.event.Event;
import com.sap.jvm.jdi.event.EventSet;
import com.sap.jvm.jdi.request.ClassPrepareRequest;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.net.Socket;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * Connects a JDI VirtualMachine to the child debuggee over a socket, stops it in EvalTarget.stop()
 * and checks what ExpressionEvaluationManager.evaluate returns or throws for expressions over the
 * locals of run().
 */
class ExpressionEvaluationManagerTest {

    @Test
    void evaluatesInAFrameOfASuspendedThread() throws Exception {
        try (Debuggee debuggee = Debuggee.start(EvalTarget.class)) {
            final VirtualMachine vm = VirtualMachineFactory.create(
                    SocketAdapterFactory.getForSocket(new Socket("127.0.0.1", debuggee.port())), null);
            try {
                // The breakpoint can only be set once EvalTarget is loaded, so a class prepare
                // request filtered to its name comes first, and its event creates the breakpoint
                // at the first location of stop().
                final ClassPrepareRequest prepare = vm.eventRequestManager().createClassPrepareRequest();
                prepare.addClassFilter(EvalTarget.class.getName());
                prepare.enable();
                ThreadReference thread = null;
                // Polls the queue in one-second slices until a breakpoint event names a thread or
                // 20 s pass; remove returns null on a timeout, which the empty set stands in for.
                for (final long end = System.currentTimeMillis() + 20000; thread == null
                        && System.currentTimeMillis() < end;) {
                    final EventSet events = vm.eventQueue().remove(1000);
                    for (final Event event : events == null ? Set.<Event>of() : events) {
                        if (event instanceof ClassPrepareEvent) {
                            vm.eventRequestManager().createBreakpointRequest(((ClassPrepareEvent) event)
                                    .referenceType().methodsByName("stop").get(0).location()).enable();
                        } else if (event instanceof BreakpointEvent) {
                            thread = ((BreakpointEvent) event).thread();
                        }
                    }
                    // Every set without the hit is resumed so the debuggee runs on to stop(); the
                    // set holding the hit is left unresumed, as the evaluations need the thread
                    // stopped.
                    if (events != null && thread == null) {
                        events.resume();
                    }
                }
                // The debuggee's output is the failure message, to show why no hit came.
                assertNotNull(thread, debuggee.output());
                final ExpressionEvaluationManager manager = new ExpressionEvaluationManager();
                // Frame 1 is run(), the caller of stop() at frame 0, where a = 3, b = 4, arr =
                // {10, 20, 30} and list = [x, y]; for example a + b * 2 gives 3 + 8 = 11.
                final ThreadReference t = thread;
                // Turns an evaluation failure into an assertion error that names the expression,
                // so the failing case is plain.
                final Function<String, String> eval = e -> {
                    try {
                        return String.valueOf(manager.evaluate(t, 1, e, null));
                    } catch (final EvaluationException x) {
                        throw new AssertionError(e + ": " + x.getMessage(), x);
                    }
                };
                assertEquals("11", eval.apply("a + b * 2"));
                assertEquals("2", eval.apply("list.size()"));
                assertEquals("5", eval.apply("list.size() + a")); // the frame is read again after the call
                assertEquals("30", eval.apply("arr[2]"));
                assertEquals("6", eval.apply("this.name.length()"));
                assertEquals("\"x3\"", eval.apply("\"x\" + a"));
                assertEquals("true", eval.apply("a < b && !false"));
                // a > b is false, so the && stops there and nosuch.x() is never resolved, unlike
                // the unknown name in the last case.
                assertEquals("false", eval.apply("a > b && nosuch.x()"));
                assertEquals("9", eval.apply("Math.max(a, 9)"));
                // -(3 / 2.0) is -1.5, and 3 % 2 * 0 groups as (3 % 2) * 0 = 0, so the sum stays
                // -1.5.
                assertEquals("-1.5", eval.apply("-(a / 2.0) + arr.length % 2 * 0"));
                final EvaluationException e = assertThrows(EvaluationException.class,
                        () -> manager.evaluate(t, 1, "a + nosuch", null));
                assertEquals("unknown name: nosuch", e.getMessage());
            } finally {
                // Ends the debuggee even when an assertion fails, before the Debuggee is closed.
                vm.exit(0);
            }
        }
    }
}
