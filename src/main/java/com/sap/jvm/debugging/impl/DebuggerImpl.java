/*
 * The JDWP debugger behind a Debugger: it holds the connection to one debuggee VM, runs the event
 * thread that reports thread changes to the ThreadStateListener, and creates breakpoints and class
 * views on request. The create overloads connect to a listening debuggee, take an open
 * SocketAdapter, or listen for the debuggee to connect.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.ExceptionBreakpoint;
import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodBciBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodEntryBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodExitBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.TypeLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.WatchPoint;
import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.impl.breakpoints.BreakpointManager;
import com.sap.jvm.debugging.impl.breakpoints.ExceptionBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.LineBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.MethodBciBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.MethodEntryBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.MethodExitBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.MethodLineBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.TypeLineBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.WatchPointImpl;
import com.sap.jvm.debugging.impl.decompiler.ConstantPoolEntry;
import com.sap.jvm.debugging.impl.decompiler.Decompiler;
import com.sap.jvm.debugging.impl.decompiler.Disassembler;
import com.sap.jvm.debugging.impl.decompiler.MethodDecompiler;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.impl.types.ClassHandleImpl;
import com.sap.jvm.debugging.impl.types.ThreadHandleImpl;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.VMDisconnectedException;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.VirtualMachineFactory;
import com.sap.jvm.jdi.event.Event;
import com.sap.jvm.jdi.event.EventSet;
import com.sap.jvm.jdi.event.ExceptionEvent;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.event.MethodExitEvent;
import com.sap.jvm.jdi.event.StepEvent;
import com.sap.jvm.jdi.event.ThreadDeathEvent;
import com.sap.jvm.jdi.event.ThreadStartEvent;
import com.sap.jvm.jdi.event.VMDeathEvent;
import com.sap.jvm.jdi.event.VMDisconnectEvent;
import com.sap.jvm.jdi.event.VMStartEvent;
import com.sap.jvm.jdi.request.EventRequest;
import com.sap.jvm.jdi.request.EventRequestManager;
import com.sap.jvm.tools.jdi.StackTracker;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

public class DebuggerImpl implements Debugger {
    private static final ThreadHandle[] NO_THREADS = new ThreadHandle[0];

    private final VirtualMachine vm;
    private final ThreadStateListener listener;
    private final ThreadManager threadManager;
    private final BreakpointManager breakpointManager;
    private final Tracer tracer;
    /** The debugger's event thread: it alone calls the listener, in the order the reports are made. */
    private final ExecutorService reporter;

    /** False while the debuggee waits for start(). */
    private boolean started;
    /** The event set of the VM start, held until start(). */
    private EventSet startEvents;

    /**
     * The parameters of setReturnValuesAsVariables, named after LocalVariableFilterPacket's options.
     */
    private volatile boolean includeReturnValues;
    private volatile int ignoredReturnValueUses;
    private volatile String[] returnValueMethodsToIgnore = new String[0];

    private DebuggerImpl(VirtualMachine vm, ThreadStateListener listener, Object context, String sessionSuffix,
            boolean waitForStart) {
        this.vm = vm;
        this.listener = listener;
        final ExpressionEvaluationManager expressionManager = new ExpressionEvaluationManager();
        this.threadManager = new ThreadManager(this, expressionManager);
        this.breakpointManager = new BreakpointManager(vm, expressionManager);
        this.tracer = Trace.get("com.sap.jvm.debugging.core", context);
        this.started = !waitForStart;
        final String name = "Debugger events" + (sessionSuffix == null ? "" : " " + sessionSuffix);
        this.reporter = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Connects to a debuggee that listens on {@code host:port}.
     */
    public static DebuggerImpl create(String host, int port, ThreadStateListener listener, Object context,
            String sessionSuffix, boolean waitForStart) throws IOException {
        Socket socket = new Socket(host, port);
        try {
            return create(SocketAdapterFactory.getForSocket(socket), listener, context, sessionSuffix, waitForStart);
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Debugs the VM at the other end of an open socket.
     */
    public static DebuggerImpl create(SocketAdapter socket, ThreadStateListener listener, Object context,
            String sessionSuffix, boolean waitForStart) throws IOException {
        DebuggerImpl debugger = new DebuggerImpl(VirtualMachineFactory.create(socket, context), listener, context,
                sessionSuffix, waitForStart);
        debugger.startEvents();
        return debugger;
    }

    /**
     * Waits for a debuggee to connect at {@code port} (one started with {@code server=n}).
     */
    public static DebuggerImpl create(int port, ThreadStateListener listener, Object context,
            String sessionSuffix, boolean waitForStart) throws IOException {
        Socket socket;
        try (ServerSocket server = new ServerSocket(port)) {
            socket = server.accept();
        }
        return create(SocketAdapterFactory.getForSocket(socket), listener, context, sessionSuffix, waitForStart);
    }

    /**
     * Requests thread start and death events, reports the threads there are as started and starts
     * reading the debuggee's events.
     */
    private void startEvents() {
        EventRequestManager requests = this.vm.eventRequestManager();
        EventRequest start = requests.createThreadStartRequest();
        EventRequest death = requests.createThreadDeathRequest();
        for (EventRequest request : Arrays.asList(start, death)) {
            // The thread waits until its handle is made, so that a dying thread can still be read.
            request.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
            request.enable();
        }
        report(new ThreadChanges(getThreads(false), NO_THREADS, NO_THREADS));
        Thread thread = new Thread(this::readEvents, "Debugger event reader");
        thread.setDaemon(true);
        thread.start();
    }

    private void readEvents() {
        try {
            while (true) {
                EventSet events = this.vm.eventQueue().remove();
                try {
                    handle(events);
                } catch (RuntimeException e) {
                    if (e instanceof VMDisconnectedException) {
                        throw e;
                    }
                    this.tracer.warn(e, "Failed to handle events %s", events);
                    events.resume();
                }
            }
        } catch (InterruptedException | VMDisconnectedException e) {
            // the debuggee has ended or the connection was closed
        } finally {
            try {
                this.reporter.execute(this.listener::vmDied);
            } finally {
                this.reporter.shutdown();
            }
        }
    }

    /**
     * Whether the event's thread runs a method for an expression evaluation: a breakpoint there
     * lets it go on, since the evaluation waits for the method to return.
     */
    private boolean isEvaluating(Event event) {
        return event instanceof LocatableEvent && ((ReentrantLock) this.threadManager.getExpressionManager()
                .getEvaluationLock(((LocatableEvent) event).thread().uniqueID())).isLocked();
    }

    /**
     * Reports what one event set changed and resumes the set unless a thread stops. The events of
     * breakpoints, class preparation, watchpoints, exceptions and method entry and exit go to the
     * BreakpointManager, which answers with the breakpoints hit (null if the thread goes on).
     */
    private void handle(EventSet events) {
        List<ThreadHandle> startedThreads = new ArrayList<>();
        List<ThreadHandle> stoppedThreads = new ArrayList<>();
        List<ThreadHandle> changedThreads = new ArrayList<>();
        boolean resume = true;
        // Locatable events of one set share their thread and location.
        ThreadReference stopped = null;
        boolean endedStep = false;
        ObjectReference exception = null;
        List<Breakpoint> hits = new ArrayList<>();
        for (Event event : events) {
            if (event instanceof VMStartEvent) {
                synchronized (this) {
                    if (!this.started) {
                        this.startEvents = events;
                        resume = false;
                    }
                }
                changedThreads.addAll(Arrays.asList(getThreads(resume)));
            } else if (event instanceof ThreadStartEvent) {
                startedThreads.add(new ThreadHandleImpl(this.threadManager, ((ThreadStartEvent) event).thread(), true,
                        null, false, false));
            } else if (event instanceof ThreadDeathEvent) {
                stoppedThreads.add(new ThreadHandleImpl(this.threadManager, ((ThreadDeathEvent) event).thread(), true,
                        null, false, false));
            } else if (event instanceof StepEvent) {
                this.vm.eventRequestManager().deleteEventRequest(event.request());
                stopped = ((StepEvent) event).thread();
                endedStep = true;
            } else if (StackTrackerHelper.isRecording(event)) {
                StackTrackerHelper.record((MethodExitEvent) event);
            } else if (!(event instanceof VMDeathEvent || event instanceof VMDisconnectEvent) && !isEvaluating(event)) {
                Breakpoint[] hit = this.breakpointManager.handleEvent(event);
                if (hit != null && event instanceof LocatableEvent) {
                    stopped = ((LocatableEvent) event).thread();
                    hits.addAll(Arrays.asList(hit));
                    if (event instanceof ExceptionEvent) {
                        exception = ((ExceptionEvent) event).exception();
                    }
                }
            }
        }
        if (stopped != null) {
            StackTrackerHelper.stopRecording(stopped);
            ThreadHandleImpl thread = new ThreadHandleImpl(this.threadManager, stopped, false, exception, false,
                    endedStep);
            thread.setBreakpointsHit(hits.toArray(new Breakpoint[hits.size()]));
            changedThreads.add(thread);
            if (events.suspendPolicy() == EventRequest.SUSPEND_ALL) {
                // a breakpoint that suspends the whole VM: the other threads stopped too
                for (ThreadReference other : this.vm.allThreads()) {
                    if (!other.equals(stopped)) {
                        changedThreads.add(new ThreadHandleImpl(this.threadManager, other, false, null, false, false));
                    }
                }
            }
        } else if (resume) {
            events.resume();
        }
        if (!startedThreads.isEmpty() || !stoppedThreads.isEmpty() || !changedThreads.isEmpty()) {
            report(new ThreadChanges(startedThreads.toArray(NO_THREADS), stoppedThreads.toArray(NO_THREADS),
                    changedThreads.toArray(NO_THREADS)));
        }
    }

    /**
     * Hands the changes to the event thread, which passes them on to the listener.
     */
    private void report(ThreadChanges changes) {
        try {
            this.reporter.execute(() -> this.listener.threadsChanged(changes));
        } catch (RejectedExecutionException e) {
            this.tracer.debug("Debuggee has ended; changes not reported");
        }
    }

    /**
     * Reports the threads as changed.
     */
    void reportChanged(ThreadHandle... threads) {
        report(new ThreadChanges(NO_THREADS, NO_THREADS, threads));
    }

    /**
     * Handles of all threads; asRunning for threads about to be resumed.
     */
    private ThreadHandle[] getThreads(boolean asRunning) {
        List<ThreadReference> threads = this.vm.allThreads();
        ThreadHandle[] result = new ThreadHandle[threads.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ThreadHandleImpl(this.threadManager, threads.get(i), asRunning, null, false, false);
        }
        return result;
    }

    /**
     * Whether return values are tracked: the first switch of setReturnValuesAsVariables.
     */
    public boolean includeReturnValues() {
        return includeReturnValues;
    }

    /**
     * Whether the value a call of the method ("a.b.C.name") returns is left out: the method matches
     * a regexp of setReturnValuesAsVariables (one that does not compile matches nothing), or the
     * value has a use (TrackingStackCreator bits) whose switch is on.
     */
    public boolean ignoresReturnValue(String method, int uses) {
        if ((uses & this.ignoredReturnValueUses) != 0) {
            return true;
        }
        for (String regexp : this.returnValueMethodsToIgnore) {
            try {
                if (method.matches(regexp)) {
                    return true;
                }
            } catch (PatternSyntaxException e) {
                // matches nothing
            }
        }
        return false;
    }

    @Override
    public void start() {
        EventSet held;
        synchronized (this) {
            this.started = true;
            held = this.startEvents;
            this.startEvents = null;
        }
        if (held != null) {
            reportChanged(getThreads(true));
            held.resume();
        }
    }

    @Override
    public void disconnect() {
        this.vm.dispose();
    }

    /**
     * Resumes every thread, however often it was suspended.
     */
    @Override
    public void resumeAll() {
        synchronized (this) {
            // the start is part of it
            this.started = true;
            this.startEvents = null;
        }
        ThreadHandle[] threads = getThreads(true);
        reportChanged(threads);
        for (ThreadHandle thread : threads) {
            // as ThreadHandle.resume does: return values recorded earlier no longer apply
            ((ThreadHandleImpl) thread).setStackTracker(new StackTracker());
            ((ThreadHandleImpl) thread).resumeByVmImpl();
        }
        this.vm.resume();
    }

    @Override
    public void suspendAll() {
        this.vm.suspend();
        reportChanged(getThreads(false));
    }

    @Override
    public void exitVm(int status) {
        this.vm.exit(status);
    }

    @Override
    public MethodEntryBreakpoint createMethodEntryBreakpoint(String name) {
        return new MethodEntryBreakpointImpl(this.breakpointManager, name);
    }

    @Override
    public MethodExitBreakpoint createMethodExitBreakpoint(String name) {
        return new MethodExitBreakpointImpl(this.breakpointManager, name);
    }

    @Override
    public MethodLineBreakpoint createMethodLineBreakpoint(String name, int line, boolean onEntry) {
        // onEntry: line is relative to the method's first line
        return new MethodLineBreakpointImpl(this.breakpointManager, name, line, onEntry);
    }

    @Override
    public MethodBciBreakpoint createMethodBciBreakpoint(String name, int bci) {
        return new MethodBciBreakpointImpl(this.breakpointManager, name, bci);
    }

    @Override
    public ExceptionBreakpoint createExceptionBreakpoint(String exception, boolean caught, boolean uncaught,
            boolean suspendNone) {
        return new ExceptionBreakpointImpl(this.breakpointManager, exception, caught, uncaught, suspendNone);
    }

    @Override
    public WatchPoint createWatchPoint(String className, String fieldName, boolean onAccess, boolean onModification) {
        return new WatchPointImpl(this.breakpointManager, className, fieldName, onAccess, onModification);
    }

    @Override
    public LineBreakpoint createLineBreakpoint(String className, int line, String description) {
        return new LineBreakpointImpl(this.breakpointManager, className, line, description);
    }

    @Override
    public TypeLineBreakpoint createTypeLineBreakpoint(int line, String className) {
        return new TypeLineBreakpointImpl(this.breakpointManager, line, className);
    }

    @Override
    public void setSkipAllBreakpoints(boolean skip) {
        this.breakpointManager.setSkipAllBreakpoints(skip);
    }

    /**
     * Replaces the loaded classes of the given names (in every class loader) by the given class
     * files.
     *
     * @return a text naming the classes replaced, or the reason the debuggee refused
     */
    @Override
    public String redefineClasses(Map<String, byte[]> classesToRedefine) {
        Map<ReferenceType, byte[]> classes = new LinkedHashMap<>();
        List<String> notLoaded = new ArrayList<>();
        for (Map.Entry<String, byte[]> entry : classesToRedefine.entrySet()) {
            List<ReferenceType> types = this.vm.classesByName(entry.getKey());
            if (types.isEmpty()) {
                notLoaded.add(entry.getKey());
            }
            for (ReferenceType type : types) {
                classes.put(type, entry.getValue());
            }
        }
        String rest = notLoaded.isEmpty() ? "" : "; not loaded: " + String.join(", ", notLoaded);
        if (classes.isEmpty()) {
            return "No class replaced" + rest;
        }
        try {
            this.vm.redefineClasses(classes);
        } catch (RuntimeException | LinkageError e) {
            this.tracer.debug(e, () -> "Hot code replacement failed");
            return "Hot code replacement failed: " + e;
        }
        this.breakpointManager.redefined(classes.keySet());
        List<String> names = new ArrayList<>();
        for (ReferenceType type : classes.keySet()) {
            names.add(type.name());
        }
        return "Replaced " + String.join(", ", names) + rest;
    }

    @Override
    public AnnotatedPrintStream getDisassembly(ClassHandle clazz) {
        return print(((ClassHandleImpl) clazz).getReferenceType(), true);
    }

    /**
     * @return the disassembly of the loaded class of that name whose class object has the id (0:
     *         the first), or null if there is none
     */
    @Override
    public AnnotatedPrintStream getDisassembly(String classFilter, long internalId) {
        ReferenceType type = findClass(classFilter, internalId);
        return type == null ? null : print(type, true);
    }

    @Override
    public AnnotatedPrintStream getDecompiledCode(ClassHandle clazz) {
        return print(((ClassHandleImpl) clazz).getReferenceType(), false);
    }

    /**
     * @return the decompiled code of the loaded class of that name whose class object has the id
     *         (0: the first), or null if there is none
     */
    @Override
    public AnnotatedPrintStream getDecompiledCode(String classFilter, long internalId) {
        ReferenceType type = findClass(classFilter, internalId);
        return type == null ? null : print(type, false);
    }

    private ReferenceType findClass(String name, long classObjectId) {
        for (ReferenceType type : this.vm.classesByName(name)) {
            if (classObjectId == 0 || type.classObject().uniqueID() == classObjectId) {
                return type;
            }
        }
        return null;
    }

    /**
     * Prints the methods of a loaded class from its constant pool and bytecodes as the debuggee
     * has them.
     */
    private AnnotatedPrintStream print(ReferenceType type, boolean disassemble) {
        AnnotatedPrintStream out = createStream(type.name(), type.classObject().uniqueID());
        ConstantPoolEntry[] cp;
        try {
            cp = Decompiler.readConstantPool(new DataInputStream(new ByteArrayInputStream(type.constantPool())),
                    type.constantPoolCount());
        } catch (IOException e) {
            out.println("// cannot read the constant pool: " + e);
            return out;
        }
        List<Method> methods = type.methods();
        MethodInfo[] infos = new MethodInfo[methods.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new MethodInfo(methods.get(i), cp);
        }
        if (disassemble) {
            Disassembler.disassemble(infos, out);
        } else {
            MethodDecompiler.decompile(infos, out);
        }
        return out;
    }

    @Override
    public AnnotatedPrintStream createStream(String title, long internalId) {
        return new AnnotatedPrintStream(title, internalId);
    }

    /**
     * Stores the return-value options (see the fields for the meaning of the parameters).
     */
    @Override
    public void setReturnValuesAsVariables(boolean includeReturnValuesAsVariables, boolean ignoreReturnValuesStoredInLocalVars,
            boolean ignoreReturnValuesUsedAsParameter, boolean ignoreReturnValuesUsedAsReceiver, String[] regexpsForMethodsToIgnore) {
        this.returnValueMethodsToIgnore = regexpsForMethodsToIgnore == null ? new String[0] : regexpsForMethodsToIgnore.clone();
        this.ignoredReturnValueUses = (ignoreReturnValuesStoredInLocalVars ? TrackingStackCreator.STORED_IN_LOCAL : 0)
                | (ignoreReturnValuesUsedAsParameter ? TrackingStackCreator.USED_AS_PARAMETER : 0)
                | (ignoreReturnValuesUsedAsReceiver ? TrackingStackCreator.USED_AS_RECEIVER : 0);
        this.includeReturnValues = includeReturnValuesAsVariables;
    }
}
