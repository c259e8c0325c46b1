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
import com.sap.jvm.debugging.controller.io.PacketFileReader;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.MessagePacket;
import com.sap.jvm.debugging.controller.packets.MessagePacketImpl;
import com.sap.jvm.debugging.controller.packets.ShutdownPacketImpl;
import com.sap.jvm.debugging.presentation.BreakpointListModel;
import com.sap.jvm.debugging.presentation.ExpressionVariableTreeModel;
import com.sap.jvm.debugging.presentation.LocalVariableTreeModel;
import com.sap.jvm.debugging.presentation.ThreadListModel;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

public class DebuggingControllerImpl implements DebuggingController {
    /**
     * Put on the write queue by stop: the writer ends when it takes this very object.
     */
    private static final DebuggingPacket END = new ShutdownPacketImpl();

    private final InputStream in;
    private final OutputStream out;
    private final PacketHandlerImpl handler;
    private final FrontendVersion frontendVersion;
    private final String journalFilePrefix;
    private final File workspace;
    private final String sessionName;

    private final BlockingQueue<DebuggingPacket> writeQueue = new LinkedBlockingQueue<>();
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private final ThreadListModel threads = new ThreadListModel();
    private final LocalVariableTreeModel locals = new LocalVariableTreeModel(threads);
    private final ExpressionVariableTreeModel expressions = new ExpressionVariableTreeModel(locals, threads);
    private final ExpressionVariableTreeModel hoverExpressions = new ExpressionVariableTreeModel(locals, threads);
    private final BreakpointListModel breakpoints = new BreakpointListModel();

    private final Tracer trace;
    private final Object journalLock = new Object();

    private volatile boolean shutdownOnError;
    private volatile boolean finished;
    private DataOutputStream journal;
    private Thread taskThread;
    private Thread writer;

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
        this.trace = Trace.get("com.sap.jvm.debugging.controller", context);
    }

    /**
     * Starts the reader, task and writer threads.
     */
    public void start() throws IOException {
        if (journalFilePrefix != null) {
            journal = openJournal();
        }
        startThread("reader", this::readPackets);
        taskThread = startThread("tasks", this::runTasks);
        writer = startThread("writer", this::writePackets);
    }

    // Not daemon threads: they keep the daemon process alive until the controller stops.
    private Thread startThread(String name, Runnable body) {
        Thread thread = new Thread(body, "Debugging backend " + name + sessionName);
        thread.start();
        return thread;
    }

    /**
     * Creates the journal file: prefix, session name and time, relative to the workspace if there
     * is one.
     */
    private DataOutputStream openJournal() throws IOException {
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
        File file = new File(journalFilePrefix + sessionName.replaceAll("[^\\w.-]", "") + "-" + time + ".gz");
        if (workspace != null && !file.isAbsolute()) {
            file = new File(workspace, file.getPath());
        }
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create the journal folder " + folder);
        }
        trace.info("Recording the journal %s", file);
        // Flushed after each record, so the journal is readable up to the last packet even if the
        // process is killed.
        return new DataOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file)), true));
    }

    private void readPackets() {
        DataInputStream data = new DataInputStream(new BufferedInputStream(in));
        try {
            for (DebuggingPacket packet; (packet = DebuggingTag.readPacket(data)) != null;) {
                record(PacketFileReader.FROM_FRONTEND, packet);
                final DebuggingPacket task = packet;
                taskQueue.add(() -> task.dispatch(handler));
            }
            failed("The frontend closed the connection", null);
        } catch (IOException e) {
            failed("Reading from the frontend failed", e);
        }
    }

    private void runTasks() {
        while (!finished) {
            Runnable task;
            try {
                task = taskQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
            } catch (Throwable e) {
                if (!finished) {
                    writeQueue.add(new MessagePacketImpl(MessagePacket.Kind.ERROR, e.toString()));
                }
                failed("A task failed", e);
            }
        }
    }

    private void writePackets() {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out));
        try {
            for (DebuggingPacket packet = writeQueue.take(); packet != END; packet = writeQueue.take()) {
                DebuggingTag.writePacket(data, packet);
                data.flush();
                record(PacketFileReader.TO_FRONTEND, packet);
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (IOException e) {
            failed("Writing to the frontend failed", e);
        }
    }

    private void record(int direction, DebuggingPacket packet) {
        synchronized (journalLock) {
            if (journal != null) {
                try {
                    journal.writeByte(direction);
                    DebuggingTag.writePacket(journal, packet);
                    journal.flush();
                } catch (IOException e) {
                    trace.warn(e, "Writing the journal failed");
                    finishJournal();
                }
            }
        }
    }

    /**
     * Logs an error of the connection or of a task; with shutdownOnError the backend stops.
     */
    private void failed(String what, Throwable e) {
        if (finished) {
            return;
        }
        trace.warn(e, "%s", what);
        if (shutdownOnError) {
            try {
                stop();
            } catch (IOException | RuntimeException x) {
                trace.warn(x, "Stopping the backend failed");
            }
        }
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
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        try {
            handler.disconnect();
        } finally {
            // The writer sends what is queued before END (bounded: a frontend that reads nothing
            // is cut off when the streams are closed).
            writeQueue.add(END);
            try {
                if (writer != null && Thread.currentThread() != writer) {
                    writer.join(5000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (taskThread != null && Thread.currentThread() != taskThread) {
                taskThread.interrupt();
            }
            try {
                out.close();
                in.close();
            } finally {
                finishJournal();
            }
        }
    }

    @Override
    public void finishJournal() {
        synchronized (journalLock) {
            if (journal != null) {
                try {
                    journal.close();
                } catch (IOException e) {
                    trace.warn(e, "Closing the journal failed");
                }
                journal = null;
            }
        }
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

    /**
     * @return whether the caller runs on the task thread, i.e. inside a task
     */
    @Override
    public boolean isInTaskExecution() {
        return Thread.currentThread() == taskThread;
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
        return finished;
    }
}
