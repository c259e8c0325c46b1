/*
 * The frontend protocol end to end: the test is the frontend (FrontendClient) of an in-process
 * backend that debugs ProtocolTarget in a child JVM, from a breakpoint list to resuming all.
 */
package com.sap.jvm.debugging.controller;

import static com.sap.jvm.debugging.controller.packets.ThreadListPacket.ENDED_STEP;
import static com.sap.jvm.debugging.controller.packets.ThreadListPacket.SUSPENDED;
import static com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket.EVALUATION_FAILED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.debugging.Debuggee;
import com.sap.jvm.debugging.controller.packets.*;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket.ThreadInfo;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.RelativeMethodLineBreakpointSpecificationImpl;
import com.sap.jvm.debugging.controller.packets.variables.*;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket.Node;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket.Tree;
import com.sap.jvm.debugging.debuggee.Answer;
import com.sap.jvm.debugging.debuggee.ProtocolTarget;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;
import com.sap.jvm.debugging.ui.swing.source.DisassemblyManager;
import com.sap.jvm.debugging.ui.swing.source.EditorType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/**
 * One test drives a whole session through a single backend and debuggee. Every step depends on the
 * state the previous ones left: the breakpoint stop, the values set and the expressions list.
 */
class ProtocolTest {
    private static final String TARGET = ProtocolTarget.class.getName();
    /**
     * This "Class.method(args):return" key is how DisassemblyManager names methods when requesting
     * and looking up bytecode lines.
     */
    private static final String RUN = TARGET + ".run(int):void";

    /**
     * The test sets this field after connecting, so the helper methods below can read from the
     * same client.
     */
    private FrontendClient frontend;

    /** The next tree of the kind with a node that passes the test. */
    private Node[] tree(Tree kind, Predicate<Node> test) throws IOException {
        // Trees of other kinds, and trees without a matching node, are skipped and discarded. An
        // older update therefore cannot satisfy a later check.
        return frontend.await(VariableTreePacket.class,
                t -> t.getTree() == kind && Arrays.stream(t.getNodes()).anyMatch(test)).getNodes();
    }

    private Node[] next(Tree kind) throws IOException {
        // This takes the very next tree of the kind, whatever it contains. It is only used right
        // after a request whose answer is that tree.
        return frontend.await(VariableTreePacket.class, t -> t.getTree() == kind).getNodes();
    }

    private static Predicate<Node> is(String name, String value) {
        // A null value matches any value, so only the name is tested.
        return n -> n.name().equals(name) && (value == null || n.value().equals(value));
    }

    private static Node node(Node[] nodes, String name) {
        // orElseThrow fails the test with NoSuchElementException when no node has that name.
        return Arrays.stream(nodes).filter(is(name, null)).findFirst().orElseThrow();
    }

    private static VariableTreeNodeImpl[] path(Node... nodes) {
        // This converts nodes from root to target into path elements, the form that the expansion,
        // select and set packets use to name a variable.
        return Arrays.stream(nodes).map(Node::toPathElement).toArray(VariableTreeNodeImpl[]::new);
    }

    /** The thread of the next thread list that has one passing the test. */
    private ThreadInfo thread(Predicate<ThreadInfo> test) throws IOException {
        // The list is filtered again to pick out the matching thread. get cannot fail here,
        // because await only returned a list where anyMatch held.
        return Arrays.stream(frontend.await(ThreadListPacket.class,
                l -> Arrays.stream(l.getThreads()).anyMatch(test)).getThreads()).filter(test).findFirst().get();
    }

    @Test
    void frontendDebugsAThread() throws Exception {
        try (Debuggee debuggee = Debuggee.start(ProtocolTarget.class);
                ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            FutureTask<DebuggingController> backend = FrontendClient.inBackground(
                    () -> DebuggingControllerFactory.establishConnection(server, true));
            try (FrontendClient f = FrontendClient.connect(server.getLocalPort())) {
                frontend = f;
                // The controller exists once the handshake is done. The finally block below stops
                // it even when an assertion fails.
                DebuggingController controller = backend.get(20, TimeUnit.SECONDS);
                try {
                    f.send(new ConnectPacketImpl("127.0.0.1", debuggee.port()));
                    f.await(MessagePacket.Kind.CONNECTED);
                    // The breakpoint is given relative to method run. Since it is sent before
                    // StartDebugging, it is in place when the threads run.
                    f.send(new BreakpointListPacketImpl(new RelativeMethodLineBreakpointSpecificationImpl(TARGET + ".run:+3")));
                    f.send(new StartDebuggingPacketImpl());
                    ThreadInfo hit = thread(t -> t.breakpointsHit().length > 0);
                    assertEquals(List.of("main", TARGET + ".run:+3"), List.of(hit.name(), hit.breakpointsHit()[0]));
                    long main = hit.id();
                    // The stop line is kept, so the step over can later be checked to land on line
                    // + 1.
                    int line = hit.frames()[0].line();
                    // Frame text uses the JVM method descriptor, here (I)V for run(int):void,
                    // followed by the line and bci.
                    assertTrue(hit.frames()[0].text().startsWith(TARGET + ".run(I)V line " + line + ", bci "));

                    Node[] locals = tree(Tree.LOCALS, is("value", "5"));
                    assertEquals(List.of("this", "a", "list", "sb", "value"), Arrays.stream(locals).map(Node::name).toList());
                    f.send(new LocalVariableExpansionPacketImpl(main, 0, true, path(node(locals, "list"))));
                    // After expanding list, its size child appears one level deep with value 2.
                    assertEquals(1, node(tree(Tree.LOCALS, is("size", "2")), "size").depth());
                    f.send(new AddLogicalStructuresPacketImpl(new LogicalStructureDefinition[] {
                            new LogicalStructureDefinition("java.util.List", "toArray()") }));
                    f.send(new LocalVariableFilterPacketImpl(false, false, false, true, false, false, false, false));
                    // The filter's fourth flag enables the logical structure registered above,
                    // which shows the List through toArray(). An element node "[1]" then appears.
                    tree(Tree.LOCALS, is("[1]", null));
                    // The detail for a StringBuilder is length() + 1, so a detail of "6" means sb
                    // holds 5 characters.
                    f.send(new AddDetailFormattersPacketImpl(new String[] { "java.lang.StringBuilder" },
                            new String[] { "length() + 1" }));
                    // The detail only shows after sb is selected, so the select comes before the
                    // wait.
                    f.send(new LocalVariableSelectPacketImpl(main, 0, true, new VariableTreeNodeImpl[][] { path(node(locals, "sb")) }));
                    tree(Tree.LOCALS, n -> n.name().equals("sb") && n.detail().equals("6"));
                    f.send(new LocalVariableSetPacketImpl(main, 0, "40", path(node(locals, "value"))));
                    tree(Tree.LOCALS, is("value", "40"));
                    // With value at 40 and a at 3 (a * 2 gave 6), the expression gives 40 + 3 - 2
                    // = 41.
                    f.send(new LocalVariableSetExpressionPacketImpl(main, 0, "value + a - 2", path(node(locals, "value"))));
                    tree(Tree.LOCALS, is("value", "41"));

                    f.send(new ChangeExpressionPacketImpl(main, 0, "a * 2", 0));
                    tree(Tree.EXPRESSIONS, is("a * 2", "6"));
                    // Sending a new text at index 0 replaces "a * 2" instead of adding an entry: 3
                    // + 1 = 4.
                    f.send(new ChangeExpressionPacketImpl(main, 0, "a + 1", 0));
                    tree(Tree.EXPRESSIONS, is("a + 1", "4"));
                    // Index 1 adds a second expression. It cannot be evaluated, so its node is
                    // marked with the EVALUATION_FAILED flag.
                    f.send(new ChangeExpressionPacketImpl(main, 0, "nosuch", 1));
                    tree(Tree.EXPRESSIONS, n -> n.name().equals("nosuch") && (n.flags() & EVALUATION_FAILED) != 0);
                    f.send(new EvalExpressionPacketImpl(new int[] { 0 }));
                    assertEquals("4", node(next(Tree.EXPRESSIONS), "a + 1").value());
                    // After "a + 1" at index 0 is removed, "nosuch" becomes the first entry.
                    f.send(new RemoveExpressionPacketImpl(main, 0, "a + 1", 0));
                    assertEquals("nosuch", next(Tree.EXPRESSIONS)[0].name());
                    f.send(new AddHoverExpressionPacketImpl(main, 0, "list.size()", 0));
                    tree(Tree.HOVER, is("list.size()", "2"));
                    f.send(new RemoveHoverExpressionPacketImpl(main, 0, "list.size()", 0));
                    // After the only hover expression is removed, the hover tree is sent with no
                    // nodes.
                    assertEquals(0, next(Tree.HOVER).length);

                    f.send(new StepThreadPacketImpl(main, StepPolicy.OVER));
                    // The ENDED_STEP bit marks the thread list that reports the finished step. The
                    // line stepped over raised value from 41 to 42.
                    ThreadInfo stepped = thread(t -> t.id() == main && (t.state() & ENDED_STEP) != 0);
                    assertEquals(line + 1, stepped.frames()[0].line());
                    tree(Tree.LOCALS, is("value", "42"));

                    DisassemblyManager manager = new DisassemblyManager();
                    int bci = stepped.frames()[0].bci();
                    // The request names the class, the stepped-to bci, the thread, frame 0 and the
                    // method key. The reply is parsed by the same manager.
                    f.send(manager.requestDisassembly(TARGET, bci, main, 0, RUN));
                    assertEquals(bci, manager.handleDisassembly(f.await(DisassembledClassPacket.class, p -> true)).getByteCodeIndex());
                    int at = manager.getLine(TARGET, RUN, EditorType.DISASSEMBLED_SOURCE, bci);
                    String text = manager.getContent(TARGET, EditorType.DISASSEMBLED_SOURCE).split(System.lineSeparator())[at];
                    // getLine maps the method and bci to a line of the disassembly text, and that
                    // line must show a getstatic at that bci.
                    assertTrue(text.matches(" *" + bci + ": getstatic .*"), text);
                    assertEquals(bci, manager.getMethodByteCodeIndex(TARGET, EditorType.DISASSEMBLED_SOURCE, at).getBci());
                    f.send(new RequestDisassemblyByNamePacketImpl(TARGET, 0, false, true));
                    manager.handleDisassembly(f.await(DisassembledClassPacket.class, p -> true));
                    at = manager.getLine(TARGET, RUN, EditorType.DECOMPILED_SOURCE, bci);
                    text = manager.getContent(TARGET, EditorType.DECOMPILED_SOURCE).split(System.lineSeparator())[at];
                    assertTrue(text.contains("println"), text);
                    f.send(new StepThreadPacketImpl(main, StepPolicy.OVER));
                    thread(t -> t.id() == main && (t.state() & ENDED_STEP) != 0);
                    // The fifth filter flag shows method return values. The next step over shows
                    // size() returning 2.
                    f.send(new LocalVariableFilterPacketImpl(false, false, false, true, true, false, false, false));
                    f.send(new StepThreadPacketImpl(main, StepPolicy.OVER));
                    tree(Tree.LOCALS, is("<size() returned>", "2"));
                    f.send(new LocalVariableFilterPacketImpl(false, false, false, true, false, false, false, false));
                    // With that flag off again, no "returned>" node may remain in the locals tree.
                    assertTrue(Arrays.stream(next(Tree.LOCALS)).noneMatch(n -> n.name().endsWith("returned>")));

                    // Id -1 matches no thread, so the backend answers with an ERROR message, not a
                    // thread list.
                    f.send(new SuspendThreadPacketImpl(-1L));
                    assertTrue(f.await(MessagePacket.Kind.ERROR).getText().contains("no thread with id -1"));
                    f.send(new ResumeThreadPacketImpl(main));
                    assertTrue(debuggee.awaitOutput("value=42 answer=1", 20), debuggee.output());
                    // The class is replaced with its own current bytes. Replacement should
                    // succeed, and the backend answers with a RESULT message.
                    byte[] answer = Answer.class.getResourceAsStream("Answer.class").readAllBytes();
                    f.send(new HotCodeReplacementPacketImpl(Map.of(Answer.class.getName(), answer)));
                    assertEquals("Replaced " + Answer.class.getName(), f.await(MessagePacket.Kind.RESULT).getText());
                    f.send(new SuspendAllThreadsPacketImpl());
                    thread(t -> t.id() == main && (t.state() & SUSPENDED) != 0);
                    f.send(new ResumeAllThreadsPacketImpl());
                    // The SUSPENDED bit must be set after suspending all threads, and clear again
                    // after resuming all.
                    thread(t -> t.id() == main && (t.state() & SUSPENDED) == 0);
                } finally {
                    controller.stop();
                }
            }
        }
    }
}
