/*
 * Carries out the packets the frontend sends, on the controller's task thread: each handle method
 * works on the debugger and the controller's presentation models and queues the packets that
 * answer. connect and listen attach the debugger to a debuggee; with waitForStart the debuggee runs
 * only after a start packet. As the debugger's ThreadStateListener it updates the thread list model
 * and sends the thread list; the variable trees follow the selected frame and are sent after each
 * change of it and after every variable packet. Outcomes of connecting, results and errors (e.g. a
 * packet naming a thread or frame that is gone) go back as message packets.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import static com.sap.jvm.debugging.controller.packets.ThreadListPacket.*;
import static com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket.*;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.DebuggerFactory;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.controller.impl.DebuggingControllerImpl;
import com.sap.jvm.debugging.controller.packets.ConnectPacket;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacket;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DisassembledClassPacketImpl;
import com.sap.jvm.debugging.controller.packets.ExitVmPacket;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacket;
import com.sap.jvm.debugging.controller.packets.MessagePacket;
import com.sap.jvm.debugging.controller.packets.MessagePacketImpl;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.RefreshPacket;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByNamePacket;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacket;
import com.sap.jvm.debugging.controller.packets.ResumeAllThreadsPacket;
import com.sap.jvm.debugging.controller.packets.ResumeThreadPacket;
import com.sap.jvm.debugging.controller.packets.ShutdownPacket;
import com.sap.jvm.debugging.controller.packets.StartDebuggingPacket;
import com.sap.jvm.debugging.controller.packets.StepThreadPacket;
import com.sap.jvm.debugging.controller.packets.SuspendAllThreadsPacket;
import com.sap.jvm.debugging.controller.packets.SuspendThreadPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListFilterPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListPacketImpl;
import com.sap.jvm.debugging.controller.packets.ThreadListSelectPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddDetailFormattersPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddHoverExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddLogicalStructuresPacket;
import com.sap.jvm.debugging.controller.packets.variables.ChangeExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveDetailFormattersPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveHoverExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveLogicalStructurePacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacketImpl;
import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.impl.types.FrameHandleImpl;
import com.sap.jvm.debugging.presentation.AbstractVariableTreeModel;
import com.sap.jvm.debugging.presentation.AbstractVariableTreeModel.TreeNode;
import com.sap.jvm.debugging.presentation.BreakpointNameWithType;
import com.sap.jvm.debugging.presentation.ExpressionVariableTreeModel;
import com.sap.jvm.debugging.presentation.ThreadListModel;
import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VariableTreeNode;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.vm.DebugInfo;
import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.ObjIntConsumer;
import java.util.stream.Stream;

/**
 * Every member except disconnect expects setController to have run first, since each one reaches
 * the task queue, write queue or models through the controller field. The handle methods run on
 * the controller's task thread. The debugger callbacks and the listener thread hand their work to
 * the task queue, so the models and the started and reselected flags are touched on that one
 * thread.
 */
public class PacketHandlerImpl implements PacketHandler, ThreadStateListener, Breakpoint.ConditionFailureListener {

    /**
     * Passed unchanged to Trace.get and to every DebuggerFactory call, so the debugger traces into
     * the same context as this handler.
     */
    private final Object context;
    private final String sessionName;
    /**
     * Read only by the ConnectPacket and ConnectToPidPacket handlers; the public connect and
     * listen methods take their own waitForStart argument instead.
     */
    private final boolean waitForStart;
    private final Tracer trace;
    /**
     * Null until setController; nothing here checks for that, so a call before it fails with a
     * NullPointerException.
     */
    private DebuggingControllerImpl controller;
    /**
     * Null while no debuggee is attached. It is set only in connected() and cleared by
     * disconnect() and the vmDied task. It is volatile because disconnect() reads and clears it
     * without going through the task queue.
     */
    private volatile Debugger debugger;
    /**
     * Set by the first StartDebuggingPacket; a debuggee connected later is started at once.
     */
    private boolean started;
    /**
     * Set when the selection moved: the trees are sent after the thread list.
     */
    private boolean reselected;

    /**
     * One of the DebuggerFactory calls.
     */
    private interface Connector {
        /**
         * Declared to throw IOException so that attach() can catch the factory's failures, and
         * those of openDebugPort, in one place and turn them into CONNECT_FAILED messages.
         */
        Debugger connect() throws IOException;
    }

    /**
     * @param context the trace context (a session name, a log file or {@code null})
     * @param sessionName the name of the session, possibly empty
     * @param waitForStart if {@code true}, the debuggee is started by a StartDebuggingPacket
     */
    public PacketHandlerImpl(Object context, String sessionName, boolean waitForStart) {
        this.context = context;
        this.sessionName = sessionName;
        this.waitForStart = waitForStart;
        // The tracer is looked up under this package's logger name, within the same context the
        // debugger receives.
        this.trace = Trace.get("com.sap.jvm.debugging.controller", context);
    }

    public void setController(DebuggingControllerImpl controller) {
        this.controller = controller;
        // From here on, every selection change in the thread list model runs selectionChanged,
        // which re-points the variable trees and marks them to be sent with the next thread list.
        controller.getThreads().addSelectionListener(this::selectionChanged);
    }

    /**
     * Debugs the VM at the other end of an open socket.
     */
    public void connect(SocketAdapter socket, boolean waitForStart) {
        // Queued rather than run here, so the check that no debugger is attached and the
        // assignment of the new one happen on the task thread. That keeps this path from
        // interleaving with a ConnectPacket.
        controller.getTaskQueue().add(() -> attach("the debuggee at " + socket,
                () -> DebuggerFactory.connect(socket, this, context, sessionName, waitForStart)));
    }

    /**
     * Connects to a debuggee that listens on {@code host:port}.
     */
    public void connect(String host, int port, boolean waitForStart) {
        // Same path as the socket variant. The factory call runs inside attach on the task thread,
        // so other tasks wait while it connects.
        controller.getTaskQueue().add(() -> attach(host + ":" + port,
                () -> DebuggerFactory.connect(host, port, this, context, sessionName, waitForStart)));
    }

    /**
     * Waits for a debuggee to connect at {@code port}.
     */
    public void listen(int port, boolean waitForStart) {
        // A daemon thread, so that a debuggee that never comes does not keep the process alive.
        Thread listener = new Thread(() -> {
            try {
                // This call runs on the listener thread, outside the task queue, because it waits
                // for a debuggee to arrive.
                Debugger d = DebuggerFactory.listen(port, this, context, sessionName, waitForStart);
                // If the controller finished while this thread was waiting, the new debugger is
                // dropped at once instead of being handed to a queue that no longer runs.
                if (controller.isFinished()) {
                    d.disconnect();
                } else {
                    // connected() runs later on the task thread and checks again whether a
                    // debugger is attached, since another connection may have been made while this
                    // thread was waiting.
                    controller.getTaskQueue().add(() -> connected(d, "the debuggee on port " + port));
                }
            } catch (IOException | RuntimeException e) {
                // Errors also go through the task queue, so the failure message keeps its order
                // relative to the other packets that tasks send.
                controller.getTaskQueue().add(() -> send(MessagePacket.Kind.CONNECT_FAILED,
                        "Waiting for a debuggee on port " + port + " failed: " + e));
            }
        }, "Debuggee listener" + sessionName);
        // With an empty session name the thread's name is just "Debuggee listener", because the
        // name is a plain concatenation.
        listener.setDaemon(true);
        listener.start();
    }

    /**
     * Lets the debuggee run on alone, if one is connected. The controller calls this when it stops.
     */
    public void disconnect() {
        // The field is read once into a local so that the null check and the disconnect act on the
        // same instance.
        Debugger d = debugger;
        if (d != null) {
            // The field is cleared before disconnecting. Later packets then find no debugger, and
            // the vmDied task that may follow sends no EXITED message after this DISCONNECTED one.
            debugger = null;
            try {
                d.disconnect();
            } catch (RuntimeException e) {
                // A debuggee that is already gone only gets a debug trace; the DISCONNECTED
                // message below is sent either way.
                trace.debug(e, () -> "The debuggee was gone already");
            }
            send(MessagePacket.Kind.DISCONNECTED, "Disconnected from the debuggee");
        }
    }

    private void attach(String where, Connector connector) {
        // A second connection is refused before the connector runs, so no second debuggee is
        // contacted.
        if (debugger != null) {
            send(MessagePacket.Kind.CONNECT_FAILED, "Already connected to a debuggee");
            return;
        }
        try {
            // The connector runs synchronously on the task thread. For ConnectToPidPacket that
            // includes openDebugPort's polling, so other tasks wait until it returns.
            connected(connector.connect(), where);
        } catch (IOException | RuntimeException e) {
            send(MessagePacket.Kind.CONNECT_FAILED, "Connecting to " + where + " failed: " + e);
        }
    }

    private void connected(Debugger d, String where) {
        // This second check matters for the listen path: another connection may have been made
        // between the start of listening and the run of this task, and the late debugger is then
        // disconnected.
        if (debugger != null) {
            d.disconnect();
            send(MessagePacket.Kind.CONNECT_FAILED, "Already connected to a debuggee; " + where + " disconnected");
            return;
        }
        debugger = d;
        send(MessagePacket.Kind.CONNECTED, "Connected to " + where);
        // If a StartDebuggingPacket came before the debuggee did, the debuggee is started now.
        // Otherwise handle(StartDebuggingPacket) starts it when the packet arrives.
        if (started) {
            d.start();
        }
    }

    /**
     * Has the local VM with this process id open its debug port, as the -pid option does; the port
     * is the one the VM reports.
     */
    private static int openDebugPort(int pid) throws IOException {
        try {
            Vm vm = Cluster.getVm(pid);
            // Asks the VM to start debugging with SUSPEND_NONE, so the VM's threads are not
            // suspended while it waits for a debugger.
            vm.startDebug(SuspendPolicy.SUSPEND_NONE);
            // Polls at most 100 times with a 100 ms sleep in between, about ten seconds in all,
            // before giving up with an IOException.
            for (int i = 0; i < 100; i++) {
                DebugInfo info = vm.getDebugInfo();
                // Only the STATE_WAIT_FOR_DEBUGGER state yields a port; any other state keeps the
                // loop polling.
                if (info.getDebugState() == DebugState.STATE_WAIT_FOR_DEBUGGER) {
                    return info.getDebugPort();
                }
                Thread.sleep(100);
            }
            throw new IOException("The VM did not open its debug port");
        } catch (InvalidVmException e) {
            // InvalidVmException is rewrapped with its message, so attach reports it as a
            // CONNECT_FAILED message like any other connection failure.
            throw new IOException(e.getMessage(), e);
        } catch (InterruptedException e) {
            // An interrupted sleep becomes an InterruptedIOException, which keeps it within the
            // IOException that Connector.connect may throw.
            throw new InterruptedIOException();
        }
    }

    private void send(MessagePacket.Kind kind, String text) {
        // The message is only queued; it goes out when the write queue writes it, in order with
        // the other queued packets.
        controller.getWriteQueue().add(new MessagePacketImpl(kind, text));
    }

    /**
     * Returns the connected debugger; without one, tells the frontend and returns null.
     */
    private Debugger connectedDebugger() {
        // The volatile field is read once, so the caller works with the same instance even if
        // disconnect() clears the field in the meantime. Every caller checks for null and does
        // nothing more, because the error has already been sent.
        Debugger d = debugger;
        if (d == null) {
            error("Not connected to a debuggee");
        }
        return d;
    }

    private void error(String text) {
        send(MessagePacket.Kind.ERROR, text);
    }

    /**
     * Returns the thread of that id; without one, tells the frontend and returns null.
     */
    private ThreadHandle thread(long id) {
        // The id is looked up in the controller's thread list model, not in the debugger, so a
        // thread the model no longer holds counts as gone.
        ThreadHandle thread = controller.getThreads().get(id);
        if (thread == null) {
            error("There is no thread with id " + id);
        }
        return thread;
    }

    /**
     * Returns the frame of the thread (a negative index: the top one); without one, tells the
     * frontend and returns null.
     */
    private FrameHandle frame(ThreadHandle thread, int frameIndex) {
        FrameHandle[] frames = thread.getFrames();
        // The index is clamped at zero, so -1 picks frames[0]. With three frames, index 3 fails
        // and the error message shows the index as sent. A thread with no frames, such as a
        // running one, always fails here.
        if (Math.max(frameIndex, 0) < frames.length) {
            return frames[Math.max(frameIndex, 0)];
        }
        error("Thread " + thread.getId() + " has no frame " + frameIndex);
        return null;
    }

    /**
     * Sends all visible threads or, with sendOnlyDeltas and unless complete is asked, the changes;
     * then the trees if the selection moved.
     */
    private void sendThreads(boolean complete) {
        ThreadListModel threads = controller.getThreads();
        // When the model is not in delta mode, every send is a complete one, whatever the caller
        // asked for.
        complete |= !threads.sendOnlyDeltas();
        // A delta lists the added threads followed by the changed ones. A complete send lists
        // every thread the model returns from getAll and no removed ids, because the frontend
        // replaces its whole list.
        Stream<ThreadHandle> shown = complete ? Arrays.stream(threads.getAll())
                : Stream.concat(Arrays.stream(threads.getAddedThreads()), Arrays.stream(threads.getChangedThreads()));
        long[] removed = Arrays.stream(complete ? new ThreadHandle[0] : threads.getRemovedThreads())
                .mapToLong(ThreadHandle::getId).toArray();
        ThreadInfo[] infos = shown.map(this::info).toArray(ThreadInfo[]::new);
        // The delta is cleared only after the added, changed and removed threads have been read,
        // so the next delta holds only the changes made after this send. A complete send clears it
        // too.
        threads.clearDelta();
        // The selected thread and frame go with every list, so the frontend learns of a new
        // selection in the same packet that carries the threads.
        controller.getWriteQueue().add(new ThreadListPacketImpl(complete, infos, removed, threads.getSelectedThread(),
                threads.getSelectedFrame()));
        // The trees follow the thread list packet, so the frontend has the new selection before
        // the trees for it arrive. The flag is then reset, so later sends skip the trees until the
        // selection moves again.
        if (reselected) {
            for (Tree tree : Tree.values()) {
                sendTree(tree);
            }
            reselected = false;
        }
    }

    private ThreadInfo info(ThreadHandle t) {
        // The state is a bit set. For example, a suspended daemon thread gets SUSPENDED | DAEMON,
        // and a running non-daemon user thread gets 0.
        int state = (t.isSuspended() ? SUSPENDED : 0) | (t.isStepping() ? STEPPING : 0)
                | (t.hasEndedStep() ? ENDED_STEP : 0) | (t.isDaemon() ? DAEMON : 0) | (t.isSystem() ? SYSTEM : 0);
        // Each frame is cast to FrameHandleImpl to read its line number, so every frame a
        // ThreadHandle returns must be of that class.
        FrameInfo[] frames = Arrays.stream(t.getFrames())
                .map(f -> new FrameInfo(f.toString(), ((FrameHandleImpl) f).getLineNumber(), f.getBci()))
                .toArray(FrameInfo[]::new);
        // Breakpoints the breakpoint model can name are shown by that name; any other breakpoint
        // falls back to its toString().
        String[] hits = Arrays.stream(t.getBreakpointsHit()).map(b -> {
            BreakpointNameWithType name = controller.getBreakpoints().getName(b);
            return name != null ? name.getName() : b.toString();
        }).toArray(String[]::new);
        return new ThreadInfo(t.getId(), t.getName(), state, frames, hits);
    }

    private AbstractVariableTreeModel model(Tree tree) {
        // LOCALS and EXPRESSIONS map to their own models, and any other Tree value maps to the
        // hover model.
        return tree == Tree.LOCALS ? controller.getLocals()
                : tree == Tree.EXPRESSIONS ? controller.getExpressions() : controller.getHoverExpressions();
    }

    /**
     * The trees follow the selected frame; the expression trees first, as their evaluations read
     * the thread's frames again.
     */
    private void selectionChanged(long threadId, int frameIndex, FrameHandle frame) {
        // The flag is set even when there is no frame, so the next thread list is still followed
        // by the trees. sendTree then sends them empty if they don't match the selection.
        reselected = true;
        // A null frame, as for a selected thread without frames, leaves the models on their old
        // thread and frame.
        if (frame == null) {
            return;
        }
        for (Tree tree : new Tree[] {Tree.EXPRESSIONS, Tree.HOVER, Tree.LOCALS}) {
            try {
                // The frame is fetched again from the thread's current frames with the index
                // clamped at zero, rather than taken from the argument. Each tree has its own try,
                // so one failing tree does not keep the others from updating.
                model(tree).update(threadId, frameIndex, frame.getThreadHandle().getFrames()[Math.max(frameIndex, 0)]);
            } catch (RuntimeException e) {
                error("Showing the " + tree + " failed: " + e);
            }
        }
    }

    /**
     * Sends the visible nodes of a tree; none unless it shows the selected frame.
     */
    private void sendTree(Tree tree) {
        // A packet is always sent, even with no nodes, so the frontend clears a tree that no
        // longer matches the selection.
        AbstractVariableTreeModel model = model(tree);
        ThreadListModel threads = controller.getThreads();
        ThreadHandle thread = threads.get(model.getThreadId());
        List<Node> nodes = new ArrayList<>();
        // Nodes are sent only when the model's thread still exists, the model is on the selected
        // thread and frame, and its frame index, clamped at zero, is still within the thread's
        // frames.
        if (thread != null && model.getThreadId() == threads.getSelectedThread()
                && model.getFrameIndex() == threads.getSelectedFrame()
                && Math.max(model.getFrameIndex(), 0) < thread.getFrames().length) {
            addNodes(model, model.getRoots(), 0, nodes);
        }
        controller.getWriteQueue().add(new VariableTreePacketImpl(tree, model.getThreadId(), model.getFrameIndex(),
                nodes.toArray(new Node[nodes.size()])));
    }

    /**
     * The nodes are flattened in pre-order with their depths. For example, a root whose children a
     * and b are returned by getChildren gives root at 0, then a at 1 and a's children at 2, then b
     * at 1.
     */
    private static void addNodes(AbstractVariableTreeModel model, TreeNode[] nodes, int depth, List<Node> result) {
        for (TreeNode node : nodes) {
            Variable v = node.getValue();
            // EVALUATION_FAILED is checked only on root nodes of expression models, which both the
            // expression tree and the hover tree are. Local variables never carry it.
            int flags = (v.isStatic() ? STATIC : 0) | (v.isFinal() ? FINAL : 0) | (v.isSynthetic() ? SYNTHETIC : 0)
                    | (v.isDirectlySettable() ? SETTABLE : 0) | (v.mayHaveFields() ? HAS_CHILDREN : 0)
                    | (node.isExpanded() ? EXPANDED : 0) | (node.isSelected() ? SELECTED : 0)
                    | (depth == 0 && model instanceof ExpressionVariableTreeModel expressions
                            && expressions.hasEvaluationFailed(node.getIndex()) ? EVALUATION_FAILED : 0);
            result.add(new Node(depth, node.getIndex(), v.getName(), v.getObjectId(), flags, v.getDeclaredTypeName(),
                    v.getConcreteTypeName(), v.getValue(), node.getDetail()));
            addNodes(model, model.getChildren(node), depth + 1, result);
        }
    }

    /**
     * Applies a change, false if the thread, frame or node named is not shown, tells the frontend
     * if it failed, and sends the trees.
     */
    private void change(DebuggingPacket packet, BooleanSupplier change, Tree... trees) {
        try {
            // A false result and an exception each produce one error message. In either case the
            // listed trees are sent afterwards, so the frontend shows the models as they really
            // are, even after a partial change.
            if (!change.getAsBoolean()) {
                error(packet.getType() + ": the thread, frame or variable is not shown");
            }
        } catch (RuntimeException e) {
            error(packet.getType() + " failed: " + e);
        }
        for (Tree tree : trees) {
            sendTree(tree);
        }
    }

    /**
     * Changes all trees alike, once for each of count items.
     */
    private void changeAll(DebuggingPacket packet, int count, ObjIntConsumer<AbstractVariableTreeModel> change) {
        // For each item, the change is applied to all trees. A count of two makes six calls, and a
        // count of zero changes nothing but still sends every tree.
        change(packet, () -> {
            for (int i = 0; i < count; i++) {
                for (Tree tree : Tree.values()) {
                    change.accept(model(tree), i);
                }
            }
            // This always reports success. A change that throws stops the loop, leaves the earlier
            // changes in place, and is reported by change().
            return true;
        }, Tree.values());
    }

    private static boolean select(AbstractVariableTreeModel model, long threadId, int frameIndex,
            VariableTreeNode[][] paths, boolean selected) {
        boolean found = true;
        for (VariableTreeNode[] path : paths) {
            // An empty path counts as found without asking the model. Every other path is selected
            // even after an earlier miss, because &= evaluates its right side each time. A single
            // miss still makes the whole result false.
            found &= path.length == 0 || model.select(threadId, frameIndex, path, selected);
        }
        return found;
    }

    /**
     * Adds an expression at the index just past the last one, else changes the one at the index.
     */
    private boolean addOrChange(ExpressionVariableTreeModel model, long threadId, int frameIndex, String expression,
            int index) {
        ThreadHandle thread = controller.getThreads().get(threadId);
        // With three roots, index 3, or anything higher, adds a new expression, while index 1
        // changes the second one. An unknown thread id reaches the model as a null thread.
        return index >= model.getRoots().length ? model.addExpression(thread, frameIndex, expression)
                : model.changeExpression(thread, frameIndex, expression, index);
    }

    private void disassemble(String className, long classObjectId, boolean disassembly, boolean decompiled) {
        Debugger d = connectedDebugger();
        // Only the parts the packet asks for are produced; with no debugger, neither part is.
        AnnotatedPrintStream code = d != null && disassembly ? d.getDisassembly(className, classObjectId) : null;
        AnnotatedPrintStream source = d != null && decompiled ? d.getDecompiledCode(className, classObjectId) : null;
        // && binds tighter than ||, so the error is sent when a requested part came back null.
        // Without a debugger nothing is sent here, since connectedDebugger() has already reported
        // that.
        if (d != null && (disassembly && code == null || decompiled && source == null)) {
            error("No class " + className + " is loaded");
        } else if (d != null) {
            // A part that was not asked for goes out as an empty array of lines with an empty map
            // of annotations.
            controller.getWriteQueue().add(new DisassembledClassPacketImpl(className, lines(code), lines(source),
                    code == null ? Map.of() : code.getAnnotations(), source == null ? Map.of() : source.getAnnotations()));
        }
    }

    private static String[] lines(AnnotatedPrintStream text) {
        return text == null ? new String[0] : text.getLines();
    }

    @Override
    public void threadsChanged(ThreadChanges changes) {
        // The callback is moved onto the task queue, so the thread list model is updated and sent
        // on the same thread that handles packets.
        controller.getTaskQueue().add(() -> {
            controller.getThreads().update(changes);
            sendThreads(false);
        });
    }

    @Override
    public void conditionFailed(Breakpoint breakpoint, String condition, String message) {
        // The failure is only reported to the frontend as an ERROR message; nothing else is done
        // with it here.
        error("The condition " + condition + " of " + breakpoint + " failed: " + message);
    }

    @Override
    public void vmDied() {
        // The check runs on the task thread. After disconnect() has cleared the field, no EXITED
        // message follows the DISCONNECTED one.
        controller.getTaskQueue().add(() -> {
            if (debugger != null) {
                debugger = null;
                send(MessagePacket.Kind.EXITED, "The debuggee has exited or the connection to it was lost");
            }
        });
    }

    @Override
    public void handle(ConnectPacket packet) {
        // Unlike connect(host, port, ...), this uses the waitForStart given to the constructor.
        attach(packet.getHostname() + ":" + packet.getPort(), () -> DebuggerFactory.connect(packet.getHostname(),
                packet.getPort(), this, context, sessionName, waitForStart));
    }

    @Override
    public void handle(ConnectToPidPacket packet) {
        // openDebugPort runs inside the connector. It is skipped when a debuggee is already
        // attached, and its IOException ends up as a CONNECT_FAILED message from attach.
        attach("the VM with process id " + packet.getPid(), () -> DebuggerFactory.connect("localhost",
                openDebugPort(packet.getPid()), this, context, sessionName, waitForStart));
    }

    @Override
    public void handle(ExitVmPacket packet) {
        Debugger d = connectedDebugger();
        if (d != null) {
            d.exitVm(packet.getExitCode());
        }
    }

    @Override
    public void handle(HotCodeReplacementPacket packet) {
        Debugger d = connectedDebugger();
        if (d != null) {
            // A LinkedHashMap keeps the packet's order. A repeated class name keeps its first
            // position but takes the later bytes.
            Map<String, byte[]> classes = new LinkedHashMap<>();
            for (int i = 0; i < packet.getNumberOfReplacements(); i++) {
                classes.put(packet.getName(i), packet.getBytes(i));
            }
            // The text that redefineClasses returns is sent as a RESULT message.
            send(MessagePacket.Kind.RESULT, d.redefineClasses(classes));
        }
    }

    @Override
    public void handle(RefreshPacket packet) {
        // selecting again reads the trees again and sends them
        ThreadListModel threads = controller.getThreads();
        threads.select(threads.getSelectedThread(), threads.getSelectedFrame());
        // The list is complete even in delta mode, so the frontend rebuilds it along with the
        // trees.
        sendThreads(true);
    }

    @Override
    public void handle(RequestDisassemblyByNamePacket packet) {
        disassemble(packet.getClassName(), packet.getClassObjectId(), packet.includeDisassembly(),
                packet.includeDecompiledCode());
    }

    @Override
    public void handle(RequestDisassemblyByThreadPacket packet) {
        ThreadHandle thread = thread(packet.getThreadId());
        FrameHandle frame = thread != null ? frame(thread, packet.getFrameIndex()) : null;
        if (frame != null) {
            // The frame's declaring type names the class. Its class object's unique id is passed
            // along with the name to pick the class.
            ReferenceType type = ((FrameHandleImpl) frame).getDeclaringType();
            disassemble(type.name(), type.classObject().uniqueID(), packet.includeDisassembly(),
                    packet.includeDecompiledCode());
        }
    }

    @Override
    public void handle(ResumeAllThreadsPacket packet) {
        Debugger d = connectedDebugger();
        if (d != null) {
            d.resumeAll();
        }
    }

    @Override
    public void handle(ResumeThreadPacket packet) {
        ThreadHandle thread = thread(packet.getThreadId());
        if (thread != null) {
            thread.resume();
        }
    }

    @Override
    public void handle(ShutdownPacket packet) {
        try {
            // If stopping fails, the IOException is only logged as a warning; the frontend gets no
            // message.
            controller.stop();
        } catch (IOException e) {
            trace.warn(e, "Stopping the backend failed");
        }
    }

    @Override
    public void handle(StartDebuggingPacket packet) {
        // Only the first packet counts; later ones change nothing. Without a debugger, connected()
        // starts the debuggee once one is attached.
        if (!started) {
            started = true;
            if (debugger != null) {
                debugger.start();
            }
        }
    }

    @Override
    public void handle(StepThreadPacket packet) {
        ThreadHandle thread = thread(packet.getThreadId());
        // Stepping needs a suspended thread; a running one gets an error and no step.
        if (thread != null && !thread.isSuspended()) {
            error("Thread " + packet.getThreadId() + " is not suspended");
        } else if (thread != null) {
            switch (packet.getPolicy()) {
                case INTO -> thread.stepInto();
                case OVER -> thread.stepOver();
                case OUT -> thread.stepOut();
                case MIN_INTO -> thread.stepMinInto();
                case MIN_OVER -> thread.stepMinOver();
            }
        }
    }

    @Override
    public void handle(SuspendAllThreadsPacket packet) {
        Debugger d = connectedDebugger();
        if (d != null) {
            d.suspendAll();
        }
    }

    @Override
    public void handle(SuspendThreadPacket packet) {
        ThreadHandle thread = thread(packet.getThreadId());
        if (thread != null) {
            thread.suspend();
        }
    }

    @Override
    public void handle(ThreadListFilterPacket packet) {
        // The filter changes which threads are shown, so a complete list is sent afterwards, in
        // delta mode as well.
        controller.getThreads().setShowRunningSystemThreads(packet.showRunningSystemThreads());
        controller.getThreads().setSendOnlyDeltas(packet.sendOnlyDeltas());
        sendThreads(true);
    }

    @Override
    public void handle(ThreadListSelectPacket packet) {
        // a running thread has no frames to name
        ThreadHandle thread = thread(packet.getThreadId());
        // A thread without frames can be selected with any index. Otherwise the index must name an
        // existing frame, or frame() reports the error and the selection stays as it was. For
        // example, index 5 on a thread with two frames fails.
        if (thread != null && (thread.getFrames().length == 0 || frame(thread, packet.getFrameIndex()) != null)) {
            controller.getThreads().select(packet.getThreadId(), packet.getFrameIndex());
            // Only the delta is sent. The trees follow because the selection listener sets the
            // reselected flag.
            sendThreads(false);
        }
    }

    @Override
    public void handle(SkipAllBreakpointsPacket packet) {
        Debugger d = connectedDebugger();
        if (d != null) {
            d.setSkipAllBreakpoints(packet.skipAllBreakpoints());
        }
    }

    @Override
    public void handle(BreakpointListPacket packet) {
        Debugger d = connectedDebugger();
        if (d != null) {
            try {
                // This handler is passed as the condition failure listener, so failing breakpoint
                // conditions come back through conditionFailed.
                controller.getBreakpoints().update(packet.getBreakpoints(), d, this);
            } catch (RuntimeException e) {
                error("Setting the breakpoints failed: " + e);
            }
        }
    }

    @Override
    public void handle(AddLogicalStructuresPacket packet) {
        // Logical structures are added to all three trees alike, one per item in the packet.
        changeAll(packet, packet.getNumberOfLogicalStructures(), (model, i) -> model.addLogicalStructure(packet.getStructure(i)));
    }

    @Override
    public void handle(RemoveLogicalStructurePacket packet) {
        changeAll(packet, packet.getNumberOfLogicalStructures(), (model, i) -> model.removeLogicalStructure(packet.getClassName(i)));
    }

    @Override
    public void handle(AddDetailFormattersPacket packet) {
        // Detail formatters, too, go to every tree, each formatter keyed by its class name.
        changeAll(packet, packet.getNumberOfFormatters(), (model, i) -> model.setDetailFormatter(packet.getClassName(i), packet.getExpression(i)));
    }

    @Override
    public void handle(RemoveDetailFormattersPacket packet) {
        changeAll(packet, packet.getNumberOfFormatters(), (model, i) -> model.removeDetailFormatter(packet.getClassName(i)));
    }

    @Override
    public void handle(ChangeExpressionPacket packet) {
        // addOrChange decides by the index whether the expression is added or replaced. The locals
        // tree is sent along with the expression tree.
        change(packet, () -> addOrChange(controller.getExpressions(), packet.getThreadId(), packet.getFrameIndex(),
                packet.getNewExpression(), packet.getExpressionIndex()), Tree.EXPRESSIONS, Tree.LOCALS);
    }

    @Override
    public void handle(EvalExpressionPacket packet) {
        ExpressionVariableTreeModel model = controller.getExpressions();
        // The expressions are evaluated again on the model's own thread and frame, not on ones
        // named in the packet. A thread that is gone reaches the model as null.
        change(packet, () -> model.updateExpression(controller.getThreads().get(model.getThreadId()),
                model.getFrameIndex(), packet.getExpressionIndices()), Tree.EXPRESSIONS, Tree.LOCALS);
    }

    @Override
    public void handle(RemoveExpressionPacket packet) {
        // The model receives both the expression text and its index.
        change(packet, () -> controller.getExpressions().removeExpression(controller.getThreads().get(packet.getThreadId()),
                packet.getFrameIndex(), packet.getExpression(), packet.getExpressionIndex()), Tree.EXPRESSIONS, Tree.LOCALS);
    }

    @Override
    public void handle(AddHoverExpressionPacket packet) {
        change(packet, () -> addOrChange(controller.getHoverExpressions(), packet.getThreadId(), packet.getFrameIndex(),
                packet.getExpression(), packet.getExpressionIndex()), Tree.HOVER, Tree.LOCALS);
    }

    @Override
    public void handle(RemoveHoverExpressionPacket packet) {
        change(packet, () -> controller.getHoverExpressions().removeExpression(
                controller.getThreads().get(packet.getThreadId()), packet.getFrameIndex(), packet.getExpression(),
                packet.getExpressionIndex()), Tree.HOVER, Tree.LOCALS);
    }

    @Override
    public void handle(ExpressionVariableFilterPacket packet) {
        change(packet, () -> {
            // Both expression trees receive the same filter settings; the locals keep their own
            // filter.
            for (Tree tree : new Tree[] {Tree.EXPRESSIONS, Tree.HOVER}) {
                model(tree).setFilter(packet.showStatics(), packet.showConstants(), packet.showSyntheticVariables(),
                        packet.showLogicalStructures());
            }
            return true;
        }, Tree.EXPRESSIONS, Tree.HOVER);
    }

    @Override
    public void handle(LocalVariableFilterPacket packet) {
        change(packet, () -> {
            controller.getLocals().setFilter(packet.showStatics(), packet.showConstants(),
                    packet.showSyntheticVariables(), packet.showLogicalStructures());
            // The field is read once, so the null check and the call act on the same debugger.
            // Without a debugger, only the filter changes.
            Debugger d = debugger;
            if (d != null) {
                d.setReturnValuesAsVariables(packet.includeReturnValuesAsVariables(),
                        packet.ignoreReturnValuesStoredInLocalVars(), packet.ignoreReturnValuesUsedAsParameter(),
                        packet.ignoreReturnValuesUsedAsReceiver(), packet.getRegexpsForMethodsToIgnore());
            }
            // selecting again reads the shown frame's variables with the new options, as Refresh does
            ThreadListModel threads = controller.getThreads();
            threads.select(threads.getSelectedThread(), threads.getSelectedFrame());
            return true;
        }, Tree.LOCALS);
    }

    @Override
    public void handle(ExpressionVariableExpansionPacket packet) {
        // Only the tree that changed is sent back; the same holds for the other expansion,
        // selection and set handlers below.
        change(packet, () -> controller.getExpressions().expand(packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodes(), packet.isExpanded()), Tree.EXPRESSIONS);
    }

    @Override
    public void handle(HoverExpressionExpansionPacket packet) {
        change(packet, () -> controller.getHoverExpressions().expand(packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodes(), packet.isExpanded()), Tree.HOVER);
    }

    @Override
    public void handle(LocalVariableExpansionPacket packet) {
        change(packet, () -> controller.getLocals().expand(packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodes(), packet.isExpanded()), Tree.LOCALS);
    }

    @Override
    public void handle(ExpressionVariableSelectPacket packet) {
        // select() applies every path in the packet, and a miss on any one of them is reported.
        change(packet, () -> select(controller.getExpressions(), packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodes(), packet.isSelected()), Tree.EXPRESSIONS);
    }

    @Override
    public void handle(HoverExpressionSelectPacket packet) {
        change(packet, () -> select(controller.getHoverExpressions(), packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodes(), packet.isSelected()), Tree.HOVER);
    }

    @Override
    public void handle(LocalVariableSelectPacket packet) {
        change(packet, () -> select(controller.getLocals(), packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodes(), packet.isSelected()), Tree.LOCALS);
    }

    @Override
    public void handle(ExpressionVariableSetPacket packet) {
        // The value is set through the node path relative to the given thread and frame; the
        // model's result decides whether the path was found.
        change(packet, () -> controller.getExpressions().setValue(packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodePath(), packet.getValue()), Tree.EXPRESSIONS);
    }

    @Override
    public void handle(LocalVariableSetPacket packet) {
        change(packet, () -> controller.getLocals().setValue(packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodePath(), packet.getValue()), Tree.LOCALS);
    }

    @Override
    public void handle(ExpressionVariableSetExpressionPacket packet) {
        // Instead of a value, this sets a node to the result of an expression, in the expression
        // tree.
        change(packet, () -> controller.getExpressions().setExpression(packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodePath(), packet.getExpression()), Tree.EXPRESSIONS);
    }

    @Override
    public void handle(LocalVariableSetExpressionPacket packet) {
        // The same as above, for a node in the locals tree.
        change(packet, () -> controller.getLocals().setExpression(packet.getThreadId(), packet.getFrameIndex(),
                packet.getNodePath(), packet.getExpression()), Tree.LOCALS);
    }
}
