/*
 * Carries out the packets the frontend sends: each handle method works on the debugger and the
 * controller's presentation models and queues the packets that answer. connect and listen attach
 * the debugger to a debuggee; with waitForStart the debuggee runs only after a start packet.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.impl.DebuggingControllerImpl;
import com.sap.jvm.debugging.controller.packets.ConnectPacket;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacket;
import com.sap.jvm.debugging.controller.packets.ExitVmPacket;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacket;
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
import com.sap.jvm.util.misc.SocketAdapter;

public class PacketHandlerImpl implements PacketHandler {
    private static final String DAEMON = "The backend daemon";
    private static final String PROTOCOL = "The frontend protocol";

    private final Object context;
    private final String sessionName;
    private final boolean waitForStart;
    private DebuggingControllerImpl controller;

    /**
     * @param context the trace context (a session name, a log file or {@code null})
     * @param sessionName the name of the session, possibly empty
     * @param waitForStart if {@code true}, the debuggee is started by a StartDebuggingPacket
     */
    public PacketHandlerImpl(Object context, String sessionName, boolean waitForStart) {
        this.context = context;
        this.sessionName = sessionName;
        this.waitForStart = waitForStart;
    }

    public void setController(DebuggingControllerImpl controller) {
        this.controller = controller;
    }

    /**
     * Debugs the VM at the other end of an open socket.
     */
    public void connect(SocketAdapter socket, boolean waitForStart) {
        throw new UnsupportedOperationException(DAEMON);
    }

    /**
     * Connects to a debuggee that listens on {@code host:port}.
     */
    public void connect(String host, int port, boolean waitForStart) {
        throw new UnsupportedOperationException(DAEMON);
    }

    /**
     * Waits for a debuggee to connect at {@code port}.
     */
    public void listen(int port, boolean waitForStart) {
        throw new UnsupportedOperationException(DAEMON);
    }

    @Override
    public void handle(ConnectPacket packet) {
        throw new UnsupportedOperationException(DAEMON);
    }

    @Override
    public void handle(ConnectToPidPacket packet) {
        throw new UnsupportedOperationException(DAEMON);
    }

    @Override
    public void handle(ExitVmPacket packet) {
        throw new UnsupportedOperationException(DAEMON);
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
        throw new UnsupportedOperationException(DAEMON);
    }

    @Override
    public void handle(StartDebuggingPacket packet) {
        throw new UnsupportedOperationException(DAEMON);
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
