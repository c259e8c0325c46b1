/*
 * The variable tree models against a child debuggee whose main thread a step stopped in run()
 * (code runs in the debuggee only in a thread an event stopped).
 */
package com.sap.jvm.debugging.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.debugging.Debuggee;
import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.DebuggerFactory;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.debuggee.VariablesTarget;
import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.presentation.AbstractVariableTreeModel.TreeNode;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Each test starts its own debuggee; stop() sets the connection, thread and id, which the registry
 * then hands to the models.
 */
class VariableTreeModelTest {

    /**
     * Filled by the debugger's listener thread and drained by awaitMain, which waits on it across
     * threads.
     */
    private final BlockingQueue<ThreadHandle> changes = new LinkedBlockingQueue<>();
    private Debugger debugger;
    private ThreadHandle thread;
    /**
     * Frame 0 is the top frame, the one stopped in run().
     */
    private final int frame = 0;
    private long id;

    /**
     * Answers the models with the thread and frame that stop() selected, whatever id they ask for.
     */
    private final ThreadRegistry registry = new ThreadRegistry() {
        public ThreadHandle get(final long threadId) {
            return thread;
        }

        public long getSelectedThread() {
            return id;
        }

        public int getSelectedFrame() {
            return frame;
        }
    };

    /** Stops the debuggee's main thread in run() by a step; returns that frame, the top one. */
    private FrameHandle stop(final Debuggee debuggee) throws Exception {
        debugger = DebuggerFactory.connect("127.0.0.1", debuggee.port(), new ThreadStateListener() {
            public void threadsChanged(final ThreadChanges c) {
                // Queues every changed thread, not only main; awaitMain skips the others.
                changes.addAll(Arrays.asList(c.getChangedThreads()));
            }

            public void vmDied() {
            }
        }, null, null, false);
        // Waits until the debuggee prints "stopped" before suspending it, and shows its output on
        // failure.
        assertTrue(debuggee.awaitOutput("stopped", 20), debuggee.output());
        // a step from a native frame (such as a write of println) does not end: stop in run() itself
        for (int tries = 0;; tries++) {
            debugger.suspendAll();
            // Entries from earlier rounds are still queued; this takes the first suspended main
            // that has not ended a step.
            final ThreadHandle main = awaitMain(false);
            if (main.getFrames()[0].toString().contains("VariablesTarget.run(") || tries == 100) {
                main.stepOver();
                break;
            }
            debugger.resumeAll();
            Thread.sleep(10);
        }
        // Waits for main suspended with its step ended; only then are thread and id set.
        thread = awaitMain(true);
        id = thread.getId();
        return thread.getFrames()[frame];
    }

    private void disconnect() {
        // Null when the test failed before stop() connected.
        if (debugger != null) {
            debugger.disconnect();
        }
    }

    private ThreadHandle awaitMain(final boolean endedStep) throws InterruptedException {
        // Each poll waits up to 20 seconds; non-matching entries are discarded, and an empty queue
        // for that long ends the wait with an AssertionError.
        for (ThreadHandle t; (t = changes.poll(20, TimeUnit.SECONDS)) != null;) {
            if (t.getName().equals("main") && t.isSuspended() && t.hasEndedStep() == endedStep) {
                return t;
            }
        }
        throw new AssertionError("main thread not stopped");
    }

    private static TreeNode node(final TreeNode[] nodes, final String name) {
        return Arrays.stream(nodes).filter(n -> n.getName().equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError(name + " not in " + names(nodes)));
    }

    private static List<String> names(final TreeNode[] nodes) {
        return Arrays.stream(nodes).map(TreeNode::getName).collect(Collectors.toList());
    }

    private static List<String> values(final TreeNode[] nodes) {
        return Arrays.stream(nodes).map(n -> n.getValue().getValue()).collect(Collectors.toList());
    }

    /**
     * Turns the nodes from a root down to a target into the path array that expand, select and
     * setValue take.
     */
    private static VariableTreeNode[] path(final VariableTreeNode... nodes) {
        return nodes;
    }

    @Test
    void localsExpandFilterSelectAndSet() throws Exception {
        // Resources close in reverse order, so the debugger disconnects before the debuggee is
        // ended.
        try (Debuggee debuggee = Debuggee.start(VariablesTarget.class); AutoCloseable c = this::disconnect) {
            final LocalVariableTreeModel locals = new LocalVariableTreeModel(registry);
            final FrameHandle run = stop(debuggee);
            locals.update(id, frame, run);
            TreeNode[] roots = locals.getRoots();
            // The order is asserted: this first, then the locals of run().
            assertEquals(List.of("this", "a", "b", "arr", "list", "sb", "none", "value"), names(roots));
            final List<String> values = values(roots);
            // a is 3, b is 4, none is null and value is 5.
            assertEquals(List.of("3", "4", "null", "5"), List.of(values.get(1), values.get(2), values.get(6), values.get(7)));
            // A null local still reports its type as int[].
            assertEquals("int[]", node(roots, "none").getValue().getConcreteTypeName());
            final TreeNode arr = node(roots, "arr");
            assertTrue(arr.getValue().getValue().startsWith("int[250] (id="));
            assertTrue(locals.expand(id, frame, path(arr), true));
            final TreeNode[] slices = locals.getChildren(arr);
            // 250 elements are split into slices of 100, so the last slice [200..249] holds 50.
            assertEquals(List.of("[0..99]", "[100..199]", "[200..249]"), names(slices));
            assertTrue(locals.expand(id, frame, path(arr, slices[2]), true));
            assertEquals(50, locals.getChildren(slices[2]).length);
            assertEquals("2490", node(locals.getChildren(slices[2]), "[249]").getValue().getValue());

            final TreeNode self = roots[0];
            assertTrue(locals.expand(id, frame, path(self), true));
            assertEquals(List.of("hold", "name"), names(locals.getChildren(self)));
            // With the first filter flag set, a field counter not listed before appears among the
            // children of this.
            locals.setFilter(true, false, false, false);
            assertEquals("7", node(locals.getChildren(self), "counter").getValue().getValue());

            final TreeNode sb = node(roots, "sb");
            // Selecting sb fetches its detail text, "built".
            assertTrue(locals.select(id, frame, path(sb), true));
            assertEquals("built", sb.getDetail());

            final VariableTreeNode[] value = path(node(roots, "value"));
            // Text that does not parse as an int throws NumberFormatException; a valid "42" is
            // then stored and shows after re-reading the roots.
            assertThrows(NumberFormatException.class, () -> locals.setValue(id, frame, value, "abc"));
            assertTrue(locals.setValue(id, frame, value, "42"));
            assertEquals("42", node(locals.getRoots(), "value").getValue().getValue());

            // the state of run() comes back after another method was shown
            locals.update(id, frame + 1, thread.getFrames()[frame + 1]);
            assertFalse(node(locals.getRoots(), "args").isExpanded());
            // Returning to frame 0 brings back the expanded slice and sb's detail.
            locals.update(id, frame, thread.getFrames()[frame]);
            roots = locals.getRoots();
            assertTrue(node(locals.getChildren(node(roots, "arr")), "[200..249]").isExpanded());
            assertEquals("built", node(roots, "sb").getDetail());
            // Assigning the expression sb to the int local fails with AssignmentException.
            assertThrows(AssignmentException.class, () -> locals.setExpression(id, frame, value, "sb"));
            final TreeNode slice = node(locals.getChildren(node(roots, "arr")), "[200..249]");
            // Sets [249] to a + b, which is 3 + 4 = 7; the path runs from arr through its slice to
            // the element.
            assertTrue(locals.setExpression(id, frame,
                    path(node(roots, "arr"), slice, node(locals.getChildren(slice), "[249]")), "a + b"));
            roots = locals.getRoots();
            final TreeNode[] tail = locals.getChildren(locals.getChildren(node(roots, "arr"))[2]);
            // In the last slice, positions 48 and 49 are [248] and [249]: 2480 is unchanged and 7
            // is new.
            assertEquals(List.of("2480", "7"), values(tail).subList(48, 50));

            final TreeNode hold = node(locals.getChildren(roots[0]), "hold");
            // After hold is set to false and the debuggee resumed, it must print value=42, the
            // value set above.
            assertTrue(locals.setValue(id, frame, path(roots[0], hold), "false"));
            debugger.resumeAll();
            assertTrue(debuggee.awaitOutput("value=42", 20), debuggee.output());
        }
    }

    @Test
    void watchesLogicalStructuresAndDetailFormatters() throws Exception {
        try (Debuggee debuggee = Debuggee.start(VariablesTarget.class); AutoCloseable c = this::disconnect) {
            final LocalVariableTreeModel locals = new LocalVariableTreeModel(registry);
            // The watches evaluate in the thread and frame the shared registry selects.
            final ExpressionVariableTreeModel watches = new ExpressionVariableTreeModel(locals, registry);
            final FrameHandle run = stop(debuggee);
            watches.update(id, frame, run);
            // a breakpoint in a method that a watch calls lets the evaluation return
            debugger.createMethodEntryBreakpoint("java.util.ArrayList.size").setEnabled(true);
            // Runs in another thread and is cut off after 30 seconds if an evaluation hangs.
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                for (String e : List.of("a + b * 2", "list.size()", "arr[2]", "this.name.length()", "nosuch")) {
                    assertTrue(watches.addExpression(thread, frame, e));
                }
            });
            TreeNode[] roots = watches.getRoots();
            // a + b * 2 = 3 + 4 * 2 = 11; list.size() is 3, arr[2] is 20 and this.name.length() is
            // 6.
            assertEquals(List.of("11", "3", "20", "6"), values(roots).subList(0, 4));
            // The unknown name nosuch fails, and its value reads as an evaluation error.
            assertTrue(roots[4].getValue().toStringEquivalent(thread, Map.of())
                    .startsWith("<error(s) during evaluation: "));
            assertTrue(watches.hasEvaluationFailed(4));
            assertFalse(watches.hasEvaluationFailed(3));

            // Index 1 (list.size()) is replaced by b and index 0 is removed, so b moves to 0 with
            // value 4 and the failed nosuch moves to index 3.
            assertTrue(watches.changeExpression(thread, frame, "b", 1));
            assertTrue(watches.removeExpression(thread, frame, "a + b * 2", 0));
            roots = watches.getRoots();
            assertEquals(List.of("b", "arr[2]", "this.name.length()", "nosuch"), names(roots));
            assertEquals("4", roots[0].getValue().getValue());
            assertTrue(watches.hasEvaluationFailed(3));

            locals.addLogicalStructure(new LogicalStructureDefinition("java.util.List", "toArray()"));
            // With the fourth flag set, list expands to the elements toArray() returns, three
            // here.
            locals.setFilter(false, false, false, true);
            final TreeNode list = node(locals.getRoots(), "list");
            assertTrue(locals.expand(id, frame, path(list), true));
            final TreeNode[] elements = locals.getChildren(list);
            assertEquals(List.of("[0]", "[1]", "[2]"), names(elements));
            assertTrue(locals.select(id, frame, path(list, elements[2]), true));
            assertEquals("z", elements[2].getDetail());

            // "built" has 5 characters, so length() + 1 gives the detail 6.
            locals.setDetailFormatter("java.lang.StringBuilder", "length() + 1");
            final TreeNode sb = node(locals.getRoots(), "sb");
            assertTrue(locals.select(id, frame, path(sb), true));
            assertEquals("6", sb.getDetail());
        }
    }
}
