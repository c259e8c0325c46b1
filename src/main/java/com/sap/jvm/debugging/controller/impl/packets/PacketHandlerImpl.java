/*
 * Carries out the packets the frontend sends: each handle method works on the debugger and the
 * controller's presentation models and queues the packets that answer. connect and listen attach
 * the debugger to a debuggee; with waitForStart the debuggee runs only after a start packet. The
 * handler is also the debugger's ThreadStateListener. Handle methods and the work they start run
 * on the controller's task thread; every outcome of connecting goes back as a message packet.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.DebuggerFactory;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.controller.impl.DebuggingControllerImpl;
import com.sap.jvm.debugging.controller.packets.ConnectPacket;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacket;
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
import com.sap.jvm.debugging.controller.packets.ThreadListSelectPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacket;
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

public class PacketHandlerImpl implements PacketHandler, ThreadStateListener {
    private static final String PROTOCOL = "The frontend protocol";

    private final Object context;
    private final String sessionName;
    private final boolean waitForStart;
    private final Tracer trace;
    private DebuggingControllerImpl controller;
    private volatile Debugger debugger;
    /**
     * Set by the first StartDebuggingPacket; a debuggee connected later is started at once.
     */
    private boolean started;

    /**
     * One of the DebuggerFactory calls.
     */
    private interface Connector {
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
        this.trace = Trace.get("com.sap.jvm.debugging.controller", context);
    }

    public void setController(DebuggingControllerImpl controller) {
        this.controller = controller;
    }

    /**
     * Debugs the VM at the other end of an open socket.
     */
    public void connect(SocketAdapter socket, boolean waitForStart) {
        controller.getTaskQueue().add(() -> attach("the debuggee at " + socket,
                () -> DebuggerFactory.connect(socket, this, context, sessionName, waitForStart)));
    }

    /**
     * Connects to a debuggee that listens on {@code host:port}.
     */
    public void connect(String host, int port, boolean waitForStart) {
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
                Debugger d = DebuggerFactory.listen(port, this, context, sessionName, waitForStart);
                if (controller.isFinished()) {
                    d.disconnect();
                } else {
                    controller.getTaskQueue().add(() -> connected(d, "the debuggee on port " + port));
                }
            } catch (IOException | RuntimeException e) {
                controller.getTaskQueue().add(() -> send(MessagePacket.Kind.CONNECT_FAILED,
                        "Waiting for a debuggee on port " + port + " failed: " + e));
            }
        }, "Debuggee listener" + sessionName);
        listener.setDaemon(true);
        listener.start();
    }

    /**
     * Lets the debuggee run on alone, if one is connected. The controller calls this when it stops.
     */
    public void disconnect() {
        Debugger d = debugger;
        if (d != null) {
            debugger = null;
            try {
                d.disconnect();
            } catch (RuntimeException e) {
                trace.debug(e, () -> "The debuggee was gone already");
            }
            send(MessagePacket.Kind.DISCONNECTED, "Disconnected from the debuggee");
        }
    }

    private void attach(String where, Connector connector) {
        if (debugger != null) {
            send(MessagePacket.Kind.CONNECT_FAILED, "Already connected to a debuggee");
            return;
        }
        try {
            connected(connector.connect(), where);
        } catch (IOException | RuntimeException e) {
            send(MessagePacket.Kind.CONNECT_FAILED, "Connecting to " + where + " failed: " + e);
        }
    }

    private void connected(Debugger d, String where) {
        if (debugger != null) {
            d.disconnect();
            send(MessagePacket.Kind.CONNECT_FAILED, "Already connected to a debuggee; " + where + " disconnected");
            return;
        }
        debugger = d;
        send(MessagePacket.Kind.CONNECTED, "Connected to " + where);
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
            vm.startDebug(SuspendPolicy.SUSPEND_NONE);
            for (int i = 0; i < 100; i++) {
                DebugInfo info = vm.getDebugInfo();
                if (info.getDebugState() == DebugState.STATE_WAIT_FOR_DEBUGGER) {
                    return info.getDebugPort();
                }
                Thread.sleep(100);
            }
            throw new IOException("The VM did not open its debug port");
        } catch (InvalidVmException e) {
            throw new IOException(e.getMessage(), e);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    private void send(MessagePacket.Kind kind, String text) {
        controller.getWriteQueue().add(new MessagePacketImpl(kind, text));
    }

    /**
     * Returns the connected debugger; without one, tells the frontend and returns null.
     */
    private Debugger connectedDebugger() {
        Debugger d = debugger;
        if (d == null) {
            send(MessagePacket.Kind.ERROR, "Not connected to a debuggee");
        }
        return d;
    }

    @Override
    public void threadsChanged(ThreadChanges changes) {
        // The thread list model and its packet are the frontend protocol's part.
    }

    @Override
    public void vmDied() {
        controller.getTaskQueue().add(() -> {
            if (debugger != null) {
                debugger = null;
                send(MessagePacket.Kind.EXITED, "The debuggee has exited or the connection to it was lost");
            }
        });
    }

    @Override
    public void handle(ConnectPacket packet) {
        attach(packet.getHostname() + ":" + packet.getPort(), () -> DebuggerFactory.connect(packet.getHostname(),
                packet.getPort(), this, context, sessionName, waitForStart));
    }

    @Override
    public void handle(ConnectToPidPacket packet) {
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
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(RefreshPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(RequestDisassemblyByNamePacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(RequestDisassemblyByThreadPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ResumeAllThreadsPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ResumeThreadPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ShutdownPacket packet) {
        try {
            controller.stop();
        } catch (IOException e) {
            trace.warn(e, "Stopping the backend failed");
        }
    }

    @Override
    public void handle(StartDebuggingPacket packet) {
        if (!started) {
            started = true;
            if (debugger != null) {
                debugger.start();
            }
        }
    }

    @Override
    public void handle(StepThreadPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(SuspendAllThreadsPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(SuspendThreadPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ThreadListFilterPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ThreadListSelectPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(SkipAllBreakpointsPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(AddLogicalStructuresPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ChangeExpressionPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(EvalExpressionPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ExpressionVariableExpansionPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ExpressionVariableFilterPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ExpressionVariableSelectPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ExpressionVariableSetExpressionPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(ExpressionVariableSetPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(HoverExpressionExpansionPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(HoverExpressionSelectPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(LocalVariableExpansionPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(LocalVariableFilterPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(LocalVariableSelectPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(LocalVariableSetExpressionPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(LocalVariableSetPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(RemoveDetailFormattersPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(RemoveExpressionPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(RemoveHoverExpressionPacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }

    @Override
    public void handle(RemoveLogicalStructurePacket packet) {
        throw new UnsupportedOperationException(PROTOCOL);
    }
}
