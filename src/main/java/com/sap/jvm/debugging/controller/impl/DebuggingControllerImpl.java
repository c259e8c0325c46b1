/*
 * The backend side of one frontend connection. A reader thread turns the frontend's frames into
 * packets and queues their handling as tasks, one task thread runs the tasks in order, and a writer
 * thread sends the packets of the write queue (and records both directions in the journal, if a
 * journal prefix is set). The presentation models hold the state the packets refer to.
 */
package com.sap.jvm.debugging.controller.impl;

import com.sap.jvm.debugging.controller.DebuggingController;
import com.sap.jvm.debugging.controller.FrontendVersion;
import com.sap.jvm.debugging.controller.impl.packets.PacketHandlerImpl;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.BreakpointListModel;
import com.sap.jvm.debugging.presentation.ExpressionVariableTreeModel;
import com.sap.jvm.debugging.presentation.LocalVariableTreeModel;
import com.sap.jvm.debugging.presentation.ThreadListModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DebuggingControllerImpl implements DebuggingController {
    private final InputStream in;
    private final OutputStream out;
    private final PacketHandlerImpl handler;
    private final FrontendVersion frontendVersion;
    private final String journalFilePrefix;
    private final File workspace;
    private final String sessionName;
    private final Object context;

    private final BlockingQueue<DebuggingPacket> writeQueue = new LinkedBlockingQueue<>();
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private final ThreadListModel threads = new ThreadListModel();
    private final LocalVariableTreeModel locals = new LocalVariableTreeModel(threads);
    private final ExpressionVariableTreeModel expressions = new ExpressionVariableTreeModel(locals, threads);
    private final ExpressionVariableTreeModel hoverExpressions = new ExpressionVariableTreeModel(locals, threads);
    private final BreakpointListModel breakpoints = new BreakpointListModel();

    private volatile boolean shutdownOnError;

    /**
     * Creates a controller for a frontend connection; {@link #start()} starts its threads.
     *
     * @param journalFilePrefix prefix of the journal file, or {@code null} for no journal
     * @param workspace the workspace folder of the frontend, or {@code null}
     * @param context the trace context
     */
    public DebuggingControllerImpl(InputStream in, OutputStream out, PacketHandlerImpl handler,
            FrontendVersion frontendVersion, String journalFilePrefix, File workspace, String sessionName,
            Object context) {
        this.in = in;
        this.out = out;
        this.handler = handler;
        this.frontendVersion = frontendVersion;
        this.journalFilePrefix = journalFilePrefix;
        this.workspace = workspace;
        this.sessionName = sessionName;
        this.context = context;
    }

    /**
     * Starts the reader, task and writer threads.
     */
    public void start() throws IOException {
        throw new UnsupportedOperationException("The backend daemon");
    }

    @Override
    public BlockingQueue<DebuggingPacket> getWriteQueue() {
        return writeQueue;
    }

    @Override
    public BlockingQueue<Runnable> getTaskQueue() {
        return taskQueue;
    }

    @Override
    public void stop() throws IOException {
        throw new UnsupportedOperationException("The backend daemon");
    }

    @Override
    public void finishJournal() {
        throw new UnsupportedOperationException("The backend daemon");
    }

    @Override
    public ThreadListModel getThreads() {
        return threads;
    }

    @Override
    public LocalVariableTreeModel getLocals() {
        return locals;
    }

    @Override
    public ExpressionVariableTreeModel getExpressions() {
        return expressions;
    }

    @Override
    public ExpressionVariableTreeModel getHoverExpressions() {
        return hoverExpressions;
    }

    @Override
    public BreakpointListModel getBreakpoints() {
        return breakpoints;
    }

    @Override
    public boolean isInTaskExecution() {
        throw new UnsupportedOperationException("The backend daemon");
    }

    @Override
    public int getMajorFrontendVersion() {
        return frontendVersion.getMajorVersion();
    }

    @Override
    public int getMinorFrontendVersion() {
        return frontendVersion.getMinorVersion();
    }

    @Override
    public void shutdownOnError(boolean value) {
        this.shutdownOnError = value;
    }

    @Override
    public boolean isFinished() {
        throw new UnsupportedOperationException("The backend daemon");
    }
}
