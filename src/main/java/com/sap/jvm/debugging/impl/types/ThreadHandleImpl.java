/*
 * Wraps a debuggee thread reference as a snapshot handle: the constructor captures the suspension
 * state, name, daemon and system flags, thread group and monitors once, and it loads the stack
 * frames through refreshFrames, so the getters answer without further calls to the target. Frames
 * are read while holding the expression manager's per-thread evaluation lock. On deep stacks they
 * are cut to the top and bottom frames, with one omitting frame between them. Suspend, resume and
 * step requests go to the ThreadManager, and each one first replaces the reference's stack tracker
 * or prepares it for return-value tracking. equalsLocation and equalsThread compare two snapshots
 * field by field.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodBreakpoint;
import com.sap.jvm.debugging.impl.DebuggerImpl;
import com.sap.jvm.debugging.impl.ExpressionEvaluationManager;
import com.sap.jvm.debugging.impl.StackTrackerHelper;
import com.sap.jvm.debugging.impl.ThreadManager;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.debugging.types.ThreadGroupHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.request.StepRequest;
import com.sap.jvm.tools.jdi.StackTracker;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * This is an implementation of the {@link ThreadHandle}.
 */
public class ThreadHandleImpl extends ObjectHandleImpl implements ThreadHandle {

    /**
     * Maximum numbers of frames which will be calculated at the top
     */
    public static final int MAX_TOP_STACK_FRAME_NR = 200;

    /**
     * Maximum numbers of frames which will be calculated at the bottom
     */
    public static final int MAX_BOTTOM_STACK_FRAME_NR = 200;

    /**
     * Shared empty defaults, so frames, breakpoints and owned monitors start as arrays and never
     * as null.
     */
    private static final FrameHandleImpl[] EMPTY_FRAMES = new FrameHandleImpl[0];

    private static final Breakpoint[] EMPTY_BREAKPOINTS = new Breakpoint[0];

    private static final ObjectHandleImpl[] EMPTY_OBJECTS = new ObjectHandleImpl[0];

    /**
     * Fixed at construction and forced to false when the handle is built asRunning; it decides
     * whether frames and monitors are read at all.
     */
    private final boolean isSuspended;

    private boolean isStepping;

    private final boolean isDaemon;

    private final boolean isSystem;

    private final String name;

    private FrameHandleImpl[] frames;

    private final ThreadReference ref;

    private Breakpoint[] breakpoints;

    private final ThreadManager manager;

    private ObjectReference exception;

    private final ObjectHandleImpl contendedMonitor;

    private final ObjectHandleImpl waitingMonitor;

    private final ObjectHandleImpl[] ownedMonitors;

    /**
     * Read by canAccessStack, where a finished step allows stack access whatever breakpoints were
     * hit.
     */
    private final boolean hasEndedStep;

    private final ThreadGroupHandleImpl group;

    public ThreadHandleImpl(final ThreadManager manager, final ThreadReference reference, final boolean asRunning,
            final ObjectReference exception, final boolean stepping, final boolean hasEndedStep) {
        super(reference);
        this.manager = manager;
        // With asRunning true the target is not even asked, so such a handle has no frames and no
        // monitors.
        this.isSuspended = asRunning ? false : reference.isSuspended();
        this.isStepping = stepping;
        this.hasEndedStep = hasEndedStep;
        this.name = reference.name();
        this.ref = reference;
        // Must run after manager, isSuspended, ref and name are assigned, because refreshFrames
        // reads all four; it leaves frames non-null, at worst EMPTY_FRAMES.
        refreshFrames();
        this.breakpoints = EMPTY_BREAKPOINTS;
        this.exception = exception;
        // Contended, waiting and owned monitors
        ObjectHandleImpl contended = null;
        ObjectHandleImpl waiting = null;
        ObjectHandleImpl[] owned = EMPTY_OBJECTS;
        // For a thread that is not suspended, contended and waiting stay null and owned stays the
        // empty array.
        if (this.isSuspended) {
            try {
                ObjectReference monitor = reference.currentContendedMonitor();
                if (monitor != null) {
                    int status = reference.status();
                    if (status == 3) {
                        // blocked on a monitor
                        contended = new ObjectHandleImpl(monitor);
                    } else if (status == 4) {
                        // waiting on a monitor
                        waiting = new ObjectHandleImpl(monitor);
                    }
                }
                final List<ObjectReference> objectMonitors = reference.ownedMonitors();
                if (objectMonitors.size() > 0) {
                    owned = new ObjectHandleImpl[objectMonitors.size()];
                    for (int i = 0; i < owned.length; i++) {
                        owned[i] = new ObjectHandleImpl(objectMonitors.get(i));
                    }
                }
            } catch (IncompatibleThreadStateException e) {
                // A failure part way through keeps whatever was already assigned; for example,
                // contended may be set while owned is still empty.
                final Tracer tracer = Trace.get("com.sap.jvm.debugging.core.types",
                        reference.virtualMachine().getTraceContext());
                tracer.warn(e, () -> "Thread \"" + this.name + "\" in incompatible state");
            }
        }
        this.contendedMonitor = contended;
        this.waitingMonitor = waiting;
        this.ownedMonitors = owned;

        // The daemon check is done by the manager, not read from the reference here.
        this.isDaemon = manager.isDaemonThread(reference);

        this.group = new ThreadGroupHandleImpl(this.ref.threadGroup());

        // A thread counts as system only when its group has no parent and is named exactly
        // "system".
        this.isSystem = this.group.getParent() == null && "system".equals(this.group.getName());
    }

    /**
     * The array is stored as given, not copied, and getBreakpointsHit returns it as is;
     * canAccessStack and equalsThread iterate it, so it must not be null.
     */
    public void setBreakpointsHit(final Breakpoint[] points) {
        this.breakpoints = points;
    }

    @Override
    public boolean isSuspended() {
        return this.isSuspended;
    }

    @Override
    public boolean isStepping() {
        return this.isStepping;
    }

    @Override
    public boolean hasEndedStep() {
        return this.hasEndedStep;
    }

    public void setStepping(final boolean stepping) {
        this.isStepping = stepping;
    }

    @Override
    public boolean isDaemon() {
        return this.isDaemon;
    }

    @Override
    public boolean isSystem() {
        return this.isSystem;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public FrameHandle[] getFrames() {
        // Returns the internal array itself, unlike getOwnedMonitors, which returns a copy.
        return this.frames;
    }

    public void suspendImpl() {
        this.ref.suspend();
    }

    public void resumeByVmImpl() {
        // Lowers the suspend count to one and leaves that last suspension in place; a count of 3
        // gives two resume calls, and a count of 0 or 1 gives none.
        while (this.ref.suspendCount() > 1) {
            this.ref.resume();
        }
    }

    public void resumeImpl() {
        this.ref.resume();
    }

    public ThreadReference getReference() {
        return this.ref;
    }

    public ThreadManager getThreadManager() {
        return this.manager;
    }

    public ObjectReference getException() {
        return this.exception;
    }

    public void setException(final ObjectReference exception) {
        this.exception = exception;
    }

    @Override
    public void suspend() {
        this.manager.suspendThread(this);
    }

    @Override
    public void resume() {
        // A fresh tracker replaces any return-value tracking set up earlier before control goes to
        // the manager.
        this.ref.setStackTracker(new StackTracker());
        this.manager.resumeThread(this);
    }

    @Override
    public Breakpoint[] getBreakpointsHit() {
        return this.breakpoints;
    }

    @Override
    public void stepMinInto() {
        this.ref.setStackTracker(new StackTracker());
        this.manager.stepThread(this, StepRequest.STEP_MIN, StepRequest.STEP_INTO);
    }

    @Override
    public void stepInto() {
        this.ref.setStackTracker(new StackTracker());
        this.manager.stepThread(this, StepRequest.STEP_LINE, StepRequest.STEP_INTO);
    }

    @Override
    public void stepMinOver() {
        // Unlike the into and out steps, this leaves the current tracker untouched when
        // setStackTrackerForStepOver finds nothing to install.
        setStackTrackerForStepOver();
        this.manager.stepThread(this, StepRequest.STEP_MIN, StepRequest.STEP_OVER);
    }

    @Override
    public void stepOver() {
        setStackTrackerForStepOver();
        this.manager.stepThread(this, StepRequest.STEP_LINE, StepRequest.STEP_OVER);
    }

    /**
     * Prepares for a step over. This sets the return value tracker if necessary.
     */
    private void setStackTrackerForStepOver() {
        final DebuggerImpl debugger = this.manager.getDebugger();
        // Runs only for a suspended snapshot with frames, with return values enabled in the
        // debugger, and for a top method that has a TrackingStackCreator.
        if (this.isSuspended && debugger.includeReturnValues()) {
            if (this.frames != null && this.frames.length > 0) {
                final MethodHandle method = this.frames[0].getMethodHandle();
                final TrackingStackCreator tsc = method.getTrackingStackCreator();
                if (tsc != null) {
                    final int bci = this.frames[0].getBci();
                    // The tracker covers every bci on the same source line as the top frame's
                    // current bci, so a line step over can still catch return values from calls on
                    // that line.
                    final int[] bcis = method.getBcisOnSameLine(bci);
                    setStackTracker(StackTrackerHelper.getStackTrackerForBcis(tsc, bcis, false, debugger));
                }
            }
        }
    }

    @Override
    public void stepOut() {
        this.ref.setStackTracker(new StackTracker());
        this.manager.stepThread(this, StepRequest.STEP_LINE, StepRequest.STEP_OUT);
    }

    @Override
    public void refresh() {
        // isSuspended is final, so refresh reloads only the frames; the monitors and flags keep
        // their construction-time values.
        assert this.isSuspended == this.ref.isSuspended();
        refreshFrames();
    }

    @SuppressWarnings("FeatureEnvy")
    private void refreshFrames() {
        FrameHandleImpl[] tmpFrames = null;
        if (this.isSuspended) {
            // 400: up to 400 frames are kept whole; deeper stacks keep the top 200 and bottom 200.
            final int maxFrames = MAX_TOP_STACK_FRAME_NR * 2;
            final ExpressionEvaluationManager expressionManager = this.manager.getExpressionManager();
            final Lock lock = expressionManager.getEvaluationLock(getId());
            // The per-thread evaluation lock is held for the whole retry loop, so no expression
            // evaluation runs on this thread while its frames are read.
            expressionManager.lockEvaluationLock(lock);
            try {
                // Retries while the thread reports an incompatible state; any pass that finishes
                // breaks out with its frames.
                for (int iter = 1;; iter++) {
                    try {
                        final int frameCount = this.ref.frameCount();
                        /* If frame count does not exceed max frames retrieve all frames */
                        if (frameCount <= maxFrames) {
                            tmpFrames = new FrameHandleImpl[this.ref.frameCount()];
                            this.ref.frames();
                            for (int i = 0; i < tmpFrames.length; i++) {
                                tmpFrames[i] = new FrameHandleImpl(this, this.ref.frame(i));
                            }
                        } else {
                            /* Otherwise retrieve only the top and bottom frames plus one stub frame */
                            tmpFrames = new FrameHandleImpl[maxFrames + 1];
                            // Fetches the range from frame 0 through frame 200, which covers the
                            // top frames and the frame that backs the stub.
                            this.ref.frames(0, maxFrames / 2 + 1);
                            for (int i = 0; i < tmpFrames.length; i++) {
                                final int actualIndex;
                                if (i < maxFrames / 2) {
                                    actualIndex = i; // Top frames
                                } else if (i == maxFrames / 2) {
                                    // Stub frame
                                    final int omitted = frameCount - maxFrames / 2 - maxFrames / 2;
                                    tmpFrames[i] = new OmittingFrameHandleImpl(this, this.ref.frame(i), omitted);
                                    // Fetches the bottom range now, before the remaining indices
                                    // read those frames.
                                    this.ref.frames(frameCount - maxFrames / 2, maxFrames / 2);
                                    continue;
                                } else {
                                    assert i > maxFrames / 2;

                                    // Bottom frames
                                    actualIndex = (frameCount - maxFrames / 2) + (i - maxFrames / 2 - 1);
                                }
                                tmpFrames[i] = new FrameHandleImpl(this, this.ref.frame(actualIndex));
                            }
                        }
                        break;
                    } catch (final IncompatibleThreadStateException e) {
                        final Tracer tracer = Trace.get("com.sap.jvm.debugging.core.types",
                                this.ref.virtualMachine().getTraceContext());
                        // After the tenth failed attempt the frames fall back to EMPTY_FRAMES
                        // instead of failing.
                        if (iter >= 10) {
                            tracer.error(e, "Aborting refreshing frames of thread \"%s\" after %d iterations",
                                    this.name, iter);
                            tmpFrames = null;
                            break;
                        }
                        tracer.warn(e, "Thread \"%s\" in incompatible state while setting frames (iteration %d)",
                                this.name, iter);
                    }
                }
            } finally {
                // Released in finally, so an unchecked failure while reading frames still frees
                // the lock.
                expressionManager.unlockEvaluationLock(lock);
            }
        }
        if (tmpFrames == null) {
            tmpFrames = EMPTY_FRAMES;
        }
        this.frames = tmpFrames;
    }

    @Override
    public ObjectHandleImpl getContendedMonitor() {
        return this.contendedMonitor;
    }

    @Override
    public ObjectHandleImpl getWaitingMonitor() {
        return this.waitingMonitor;
    }

    @Override
    public ObjectHandleImpl[] getOwnedMonitors() {
        // Non-empty arrays are cloned so callers cannot change this snapshot; the shared empty
        // array has nothing to change.
        return (this.ownedMonitors.length > 0) ? this.ownedMonitors.clone() : this.ownedMonitors;
    }

    @Override
    public boolean canAccessStack() {
        // A finished step allows stack access whatever breakpoints were hit.
        if (this.hasEndedStep) {
            return true;
        }
        for (Breakpoint bp : this.breakpoints) {
            // An empty breakpoint array gives false.
            if (bp instanceof LineBreakpoint || bp instanceof MethodBreakpoint) {
                return true;
            }
        }
        return false;
    }

    public void setStackTracker(final StackTracker tracker) {
        this.ref.setStackTracker(tracker);
    }

    /**
     * Get stack tracker parameters for frame.
     *
     * @param frame
     * @return stack tracker parameters.
     */
    public StackTracker getStackTracker(final FrameHandle frame) {
        // Identity check: only the exact top-frame handle of this snapshot gets a tracker, not an
        // equal handle from another snapshot.
        if (this.frames.length == 0 || this.frames[0] != frame) {
            return null;
        }
        final StackTracker result = this.ref.getStackTracker();
        if (result == null) {
            return null;
        }
        // The tracker is returned only when its depth matches this snapshot's frame count and its
        // method matches the top frame.
        if (result.getStackDepth() != this.frames.length) {
            // Stack tracker was for another location
            return null;
        }
        if (result.getMethodId() != this.frames[0].getMethodHandle().getMethodId()) {
            // Stack tracker was for another location
            return null;
        }
        return result;
    }

    /**
     * Checks, whether all stack frames of this thread equal the stack frames of another thread in respect to class,
     * method, and bci.
     * 
     * @param other
     * @return whether class, method, and bci of all stack frames of the threads is equal
     */
    public boolean equalsLocation(final ThreadHandleImpl other) {
        // Frames are compared pairwise by index, so stacks of different lengths are never equal.
        if (this.frames.length != other.frames.length) {
            return false;
        }
        for (int i = 0; i < this.frames.length; i++) {
            if (!this.frames[i].equalsLocation(other.frames[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ThreadGroupHandle getThreadGroup() {
        return this.group;
    }

    @Override
    public boolean equalsThread(final ThreadHandle other) {
        // The inherited equals must hold first, and then the snapshots must agree on suspension,
        // stack location, breakpoints and monitors.
        if (!(other instanceof ThreadHandleImpl) || !equals(other)) {
            return false;
        }
        final ThreadHandleImpl thread = (ThreadHandleImpl) other;
        if (this.isSuspended != thread.isSuspended || !equalsLocation(thread) ||
                this.breakpoints.length != thread.breakpoints.length ||
                !Arrays.equals(this.ownedMonitors, thread.ownedMonitors)) {
            return false;
        }
        for (int i = 0; i < this.breakpoints.length; i++) {
            // Breakpoints are compared in order by their string form, so the same set in a
            // different order counts as different.
            if (!this.breakpoints[i].toString().equals(thread.breakpoints[i].toString())) {
                return false;
            }
        }
        // Null-aware comparison: both monitors null, or both equal.
        if ((this.contendedMonitor == null && thread.contendedMonitor != null) ||
                (this.contendedMonitor != null && !this.contendedMonitor.equals(thread.contendedMonitor))) {
            return false;
        }
        if ((this.waitingMonitor == null && thread.waitingMonitor != null) ||
                (this.waitingMonitor != null && !this.waitingMonitor.equals(thread.waitingMonitor))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders as name followed by the id in parentheses.
        return getName() + " (" + getId() + ")";
    }

}
