/*
 * Backend-side controller contract. It holds queues for outgoing packets and for tasks, exposes
 * presentation models for threads, locals, expressions and breakpoints, and reports the frontend's
 * protocol version. DebuggingControllerFactory reuses the version numbers and both magic words
 * declared here: it reads the magic words from the frontend, compares them against these constants
 * and writes its reply with them.
 */
package com.sap.jvm.debugging.controller;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.BreakpointListModel;
import com.sap.jvm.debugging.presentation.ExpressionVariableTreeModel;
import com.sap.jvm.debugging.presentation.LocalVariableTreeModel;
import com.sap.jvm.debugging.presentation.ThreadListModel;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

public interface DebuggingController {

    /*
     * Version of the backend protocol.
     */
    public static final int MAJOR_BACKEND_VERSION = 0;
    /**
     * DebuggingControllerFactory writes the major and minor backend numbers as two ints after the
     * magic word, and only to a peer that opened with SAPJVM_BACKEND.
     */
    public static final int MINOR_BACKEND_VERSION = 2;

    /*
     * Version of the frontend.
     */
    public static final int MAJOR_FRONTEND_VERSION = 0;
    public static final int MINOR_FRONTEND_VERSION = 2;

    /*
     * Well-known bytes transferred at the beginning of a session to determine
     * JDWP frontends.
     */
    public static final String JDWP_HANDSHAKE = "JDWP-Handshake";

    /*
     * Well-known bytes transferred at the beginning of a session to determine
     * debugging capabilities (both frontend and backend send this).
     */
    public static final String SAPJVM_BACKEND = "SAPJVM-Backend";

    /*
     * Returns a queue to put packets into that will be sent to the debugging
     * frontend.
     */
    public abstract BlockingQueue<DebuggingPacket> getWriteQueue();

    public abstract BlockingQueue<Runnable> getTaskQueue();

    public abstract void stop() throws IOException;

    public abstract void finishJournal();

    public abstract ThreadListModel getThreads();

    public abstract LocalVariableTreeModel getLocals();

    public abstract ExpressionVariableTreeModel getExpressions();

    public abstract ExpressionVariableTreeModel getHoverExpressions();

    public abstract BreakpointListModel getBreakpoints();

    public abstract boolean isInTaskExecution();

    public abstract int getMajorFrontendVersion();

    public abstract int getMinorFrontendVersion();

    /**
     * Sets whether the current controller shuts down on error.
     * 
     * @param value
     *            set to {@code true} to shutdown on error or {@code false}
     */
    public abstract void shutdownOnError(boolean value);

    public abstract boolean isFinished();

}
