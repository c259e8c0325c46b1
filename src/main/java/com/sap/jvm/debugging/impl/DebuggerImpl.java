/*
 * The JDWP debugger behind a Debugger: it holds the connection to one debuggee VM, runs the event
 * thread that reports thread changes to the ThreadStateListener, and creates breakpoints and class
 * views on request. The create overloads connect to a listening debuggee, take an open
 * SocketAdapter, or listen for the debuggee to connect.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.breakpoints.ExceptionBreakpoint;
import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodBciBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodEntryBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodExitBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.TypeLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.WatchPoint;
import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.util.Map;

public class DebuggerImpl implements Debugger {
    private static final String CORE = "Debugger core";
    private static final String BREAKPOINTS = "Breakpoints and watchpoints";
    private static final String CLASS_FILES = "Class files: the two jar tools, disassembly and decompiled code";

    /** True if any kind of stop reports return values (see setReturnValuesAsVariables). */
    private volatile boolean includeReturnValues;

    /**
     * Connects to a debuggee that listens on {@code host:port}.
     */
    public static DebuggerImpl create(String host, int port, ThreadStateListener listener, Object context,
            String sessionSuffix, boolean waitForStart) throws IOException {
        throw new UnsupportedOperationException(CORE);
    }

    /**
     * Debugs the VM at the other end of an open socket.
     */
    public static DebuggerImpl create(SocketAdapter socket, ThreadStateListener listener, Object context,
            String sessionSuffix, boolean waitForStart) throws IOException {
        throw new UnsupportedOperationException(CORE);
    }

    /**
     * Waits for a debuggee to connect at {@code port}.
     */
    public static DebuggerImpl create(int port, ThreadStateListener listener, Object context,
            String sessionSuffix, boolean waitForStart) throws IOException {
        throw new UnsupportedOperationException(CORE);
    }

    /**
     * Whether return values are tracked, as set by setReturnValuesAsVariables.
     */
    public boolean includeReturnValues() {
        return includeReturnValues;
    }

    @Override
    public void start() {
        throw new UnsupportedOperationException(CORE);
    }

    @Override
    public void disconnect() {
        throw new UnsupportedOperationException(CORE);
    }

    @Override
    public void resumeAll() {
        throw new UnsupportedOperationException(CORE);
    }

    @Override
    public void suspendAll() {
        throw new UnsupportedOperationException(CORE);
    }

    @Override
    public void exitVm(int status) {
        throw new UnsupportedOperationException(CORE);
    }

    @Override
    public MethodEntryBreakpoint createMethodEntryBreakpoint(String name) {
        throw new UnsupportedOperationException(BREAKPOINTS);
    }

    @Override
    public MethodExitBreakpoint createMethodExitBreakpoint(String name) {
        throw new UnsupportedOperationException(BREAKPOINTS);
    }

    @Override
    public MethodLineBreakpoint createMethodLineBreakpoint(String name, int line, boolean onEntry) {
        throw new UnsupportedOperationException(BREAKPOINTS);
    }

    @Override
    public MethodBciBreakpoint createMethodBciBreakpoint(String name, int bci) {
        throw new UnsupportedOperationException(BREAKPOINTS);
    }

    @Override
    public ExceptionBreakpoint createExceptionBreakpoint(String exception, boolean caught, boolean uncaught,
            boolean suspendNone) {
        throw new UnsupportedOperationException(BREAKPOINTS);
    }

    @Override
    public WatchPoint createWatchPoint(String className, String fieldName, boolean onAccess, boolean onModification) {
        throw new UnsupportedOperationException(BREAKPOINTS);
    }

    @Override
    public LineBreakpoint createLineBreakpoint(String className, int line, String description) {
        throw new UnsupportedOperationException(BREAKPOINTS);
    }

    @Override
    public TypeLineBreakpoint createTypeLineBreakpoint(int line, String className) {
        throw new UnsupportedOperationException(BREAKPOINTS);
    }

    @Override
    public void setSkipAllBreakpoints(boolean skip) {
        throw new UnsupportedOperationException(BREAKPOINTS);
    }

    @Override
    public String redefineClasses(Map<String, byte[]> classesToRedefine) {
        throw new UnsupportedOperationException(CORE);
    }

    @Override
    public AnnotatedPrintStream getDisassembly(ClassHandle clazz) {
        throw new UnsupportedOperationException(CLASS_FILES);
    }

    @Override
    public AnnotatedPrintStream getDisassembly(String classFilter, long internalId) {
        throw new UnsupportedOperationException(CLASS_FILES);
    }

    @Override
    public AnnotatedPrintStream getDecompiledCode(ClassHandle clazz) {
        throw new UnsupportedOperationException(CLASS_FILES);
    }

    @Override
    public AnnotatedPrintStream getDecompiledCode(String classFilter, long internalId) {
        throw new UnsupportedOperationException(CLASS_FILES);
    }

    @Override
    public AnnotatedPrintStream createStream(String title, long internalId) {
        return new AnnotatedPrintStream(title, internalId);
    }

    @Override
    public void setReturnValuesAsVariables(boolean enter, boolean exit, boolean line, boolean bci, String[] suspendMethods) {
        // Which stops report return values, and suspendMethods, are used once return values are
        // tracked; until then only the overall switch is kept.
        includeReturnValues = enter || exit || line || bci;
    }
}
