/*
 * Tracks the debuggee's threads and the user's thread, frame and bytecode selection across suspend
 * events. Each update rebuilds three delta lists (new, changed, removed) and then repairs the
 * selection. A visibility rule hides system-group threads that are running unless
 * showRunningSystemThreads is set. It is applied both to the deltas and to getAll. The delta lists
 * stay as computed until the next update or clearDelta. Listeners hear about a selection change
 * only when update moves the selection, but on every call to select.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ThreadGroupHandle;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ThreadListModel implements ThreadRegistry {

    /**
     * Shared zero-length result that the delta getters return when a list is empty, so no array is
     * allocated in that case.
     */
    private static final ThreadHandle[] EMPTY_THREADS = new ThreadHandle[0];
    
    /**
     * The set of threads of the VM part. This list is updated with every suspend event.
     */
    private final Map<Long, ThreadHandle> threads = new LinkedHashMap<Long, ThreadHandle>();

    /** 
     * Id of the thread that is currently selected for inspection in the editor or 0 if no thread is currently selected.
     */
    private long selectedThreadId = 0;
    
    /** 
     * The stack frame of the current thread that should be selected.
     */
    private int selectedFrameIndex = -1;
    
    /** 
     * The bytecode index that should be selected.
     */
    private int selectedByteCodeIndex = -1;
    
    /**
     * Registered selection change listeners.
     */
    private final Set<ThreadSelectionChangeListener> listeners = new HashSet<ThreadSelectionChangeListener>();
    
    /**
     * When false, threads in the root system group that are not suspended are left out of the
     * deltas and of getAll.
     */
    private boolean showRunningSystemThreads = false;
    
    /**
     * Only stored and reported back by this class; nothing here reads it.
     */
    private boolean sendOnlyDeltas = false;
    
    /**
     * Rebuilt by each update and exposed as copies through getAddedThreads, getChangedThreads and
     * getRemovedThreads.
     */
    private final List<ThreadHandle> newThreads = new ArrayList<ThreadHandle>();
    private final List<ThreadHandle> changedThreads = new ArrayList<ThreadHandle>();
    private final List<ThreadHandle> removedThreads = new ArrayList<ThreadHandle>();
    
    /**
     * Receives the selected thread id, the raw frame index (which may be -1) and the resolved
     * frame, which is null when no thread or frame exists.
     */
    public interface ThreadSelectionChangeListener {
        public void selectionChanged(long threadId, int frameIndex, FrameHandle frame);
    }
    
    /**
     * Updates the thread list model with the changes from a suspend event.
     * 
     * @param change the thread changes from a suspend event
     */
    public void update(final ThreadChanges change) {
        // Snapshot of the selection, so listeners fire at the end only if the id, frame index or
        // bytecode index actually moved.
        final long oldSelectedThreadId = selectedThreadId;
        final int oldSelectedFrameIndex = selectedFrameIndex;
        final int oldSelectedByteCodeIndex = selectedByteCodeIndex;
        // Copy taken before threads is changed in place. The selection logic below needs the
        // pre-update handles to compare top frames and old stack sizes.
        final Map<Long, ThreadHandle> oldThreads = new HashMap<Long, ThreadHandle>(threads);
        
        
        // Deltas from the previous event are dropped; the getters report only this event's
        // differences.
        newThreads.clear();
        changedThreads.clear();
        removedThreads.clear();
        
        // A started thread whose id is already known is ignored completely: no delta, and the
        // stored handle is not replaced.
        for (final ThreadHandle t : change.getStartedThreads()) {
            if (!threads.containsKey(t.getId())) {
                // The visibility rule: show the thread if it is suspended, not a system thread, or
                // if all threads are shown.
                if (t.isSuspended() || !isSystemThread(t) || showRunningSystemThreads) {
                    newThreads.add(t);
                }
                // Stored even when hidden, so a later suspension of this thread can be reported.
                threads.put(t.getId(), t);
            }
        }
        
        for (final ThreadHandle t : change.getStoppedThreads()) {
            assert threads.containsKey(t.getId());
            
            // The removal is reported only if the stopped handle passes the same visibility rule,
            // so a running system thread disappears silently.
            if (t.isSuspended() || !isSystemThread(t) || showRunningSystemThreads) {
                removedThreads.add(t);
            }
            threads.remove(t.getId());
        }
        
        for (final ThreadHandle t : change.getChangedThreads()) {
            final ThreadHandle oldHandle = threads.get(t.getId());
            threads.put(t.getId(), t);
                
            // A changed thread with no previous entry is handled like a start: it is added to
            // newThreads if visible.
            if (oldHandle == null) {
                assert false;
                if (t.isSuspended() || !isSystemThread(t) || showRunningSystemThreads) {
                    this.newThreads.add(t);
                }
            } else if (!t.equalsThread(oldHandle)) {
                if (!isSystemThread(t) || showRunningSystemThreads) {
                    changedThreads.add(t);
                } else {
                    assert isSystemThread(t);
                    
                    // Running system threads are hidden, so for them a suspension looks like an
                    // addition and a resume like a removal. A system thread that stays suspended
                    // is reported as changed, and one that stays running is not reported. For
                    // example, a system thread running before and suspended now lands in
                    // newThreads.
                    if (t.isSuspended() && !oldHandle.isSuspended()) {
                        newThreads.add(t);
                    } else if (!t.isSuspended() && oldHandle.isSuspended()) {
                        removedThreads.add(t);
                    } else if (t.isSuspended()) {
                        changedThreads.add(t);
                    }
                }
            }
        }
        
        
        
        
        // check if the selected thread still exists
        ThreadHandle selectedThread = threads.get(selectedThreadId);
        
        // if the same thread is still selected, but the stack has become empty, then select the
        // first changed thread in the suspended state with non-empty stack.
        if (selectedThread == null || selectedThread.getFrames().length == 0) {
            // Only changedThreads is searched, not newly started threads. The first suspended
            // thread with a non-empty stack whose top frame differs from before wins.
            for (final ThreadHandle thr: changedThreads) {
                // Find a suspended thread with non-empty stack
                if (thr.isSuspended() && thr.getFrames().length > 0) {
                    // make sure the top of the stack has changed
                    final ThreadHandle oldHandle = oldThreads.get(thr.getId());
                    // If the thread was unknown or not suspended before, no comparison is possible
                    // and it is taken at once.
                    if (oldHandle != null && oldHandle.isSuspended()) {
                        final FrameHandle[] oldFrames = oldHandle.getFrames();
                        if (oldFrames.length > 0) {
                            // Top frames are compared by their string form. A thread whose top
                            // frame renders the same as before is skipped.
                            if (oldFrames[0].toString().equals(thr.getFrames()[0].toString())) {
                                continue;
                            }
                        }
                    }
                    
                    selectedThread = thr;
                    selectedThreadId = thr.getId();
                    selectedFrameIndex = 0;
                    // A negative bci from the frame is clamped to 0, so a picked frame always has
                    // a bytecode index of at least 0.
                    selectedByteCodeIndex = Math.max(0, thr.getFrames()[0].getBci());
                    break;
                }
            }
        }
        
        // No selectable thread remains, so the selection falls back to the "none" state of
        // 0/-1/-1.
        if (selectedThread == null) {
            selectedThreadId = 0;
            selectedFrameIndex = -1;
            selectedByteCodeIndex = -1;
        } else if (selectedThread.getFrames().length <= selectedFrameIndex) {
            // if the current stack frame is gone, we simply pick the top of stack
            selectedFrameIndex = -1;
            
            // Example: frame index 3 was selected and the stack now has 2 frames. The frame index
            // becomes -1 and the bytecode index comes from frame 0, or -1 if the stack is empty.
            if (selectedThread.getFrames().length > 0) {
                selectedByteCodeIndex = Math.max(0, selectedThread.getFrames()[0].getBci());
            } else {
                selectedByteCodeIndex = -1;
            }
        }
        
        // if the selected thread previously had no known stack frames, select the top of stack
        if (selectedThread != null && selectedFrameIndex < 0) {
            // Example: the thread had 0 frames at the last event and now has some, so frame 0 is
            // selected explicitly. The bytecode index is left as computed above.
            final ThreadHandle oldHandle = oldThreads.get(selectedThreadId);
            if (oldHandle != null && oldHandle.getFrames().length == 0) {
                selectedFrameIndex = 0;
            }
        }
        
        
        // The selection is compared as a whole, so a change of the bytecode index alone also
        // notifies listeners.
        if (selectedThreadId != oldSelectedThreadId || selectedFrameIndex != oldSelectedFrameIndex || selectedByteCodeIndex != oldSelectedByteCodeIndex) {
            fireSelectionChanged();
        }
    }
    
    /**
     * Full-snapshot variant: the given array replaces the whole map instead of applying started,
     * stopped and changed lists.
     */
    private void update(final ThreadHandle[] t) {
        final long oldSelectedThreadId = selectedThreadId;
        final int oldSelectedFrameIndex = selectedFrameIndex;
        final int oldSelectedByteCodeIndex = selectedByteCodeIndex;
        
        final Map<Long, ThreadHandle> oldThreads = new HashMap<Long, ThreadHandle>(threads);
        
        // Each matched id is removed from this copy, so after the loop it holds only the threads
        // that are absent from the new snapshot.
        final Map<Long, ThreadHandle> tmpOldThreads = new HashMap<Long, ThreadHandle>(threads);
        threads.clear();
        newThreads.clear();
        changedThreads.clear();
        removedThreads.clear();
        
        for (int i = 0; i < t.length; i++) {
            threads.put(t[i].getId(), t[i]);
            final ThreadHandle oldHandle = tmpOldThreads.remove(t[i].getId());
            
            if (oldHandle == null) {
                if (t[i].isSuspended() || !isSystemThread(t[i]) || showRunningSystemThreads) {
                    newThreads.add(t[i]);
                }
            } else if (!t[i].equalsThread(oldHandle)) {
                // Unlike the event-based update, a hidden system thread that changed counts as new
                // if it is suspended now and as removed otherwise, whatever its old state.
                if (!isSystemThread(t[i]) || showRunningSystemThreads) {
                    changedThreads.add(t[i]);
                } else if (t[i].isSuspended()) {
                    newThreads.add(t[i]);
                } else {
                    removedThreads.add(t[i]);
                }
            }
        }
        // Vanished threads are reported as removed without applying the visibility rule.
        removedThreads.addAll(tmpOldThreads.values());
        
        
        // check if the selected thread still exists
        ThreadHandle selectedThread = threads.get(selectedThreadId);
        
        // if the same thread is still selected, but the stack has become empty, then select the
        // first thread in the suspended state with non-empty stack.
        if (selectedThread == null || selectedThread.getFrames().length == 0) {
            // Unlike the event-based update, every thread in the snapshot is a candidate, in array
            // order, not only the changed ones.
            for (final ThreadHandle thr: t) {
                // Find a suspended thread with non-empty stack
                if (thr.isSuspended() && thr.getFrames().length > 0) {
                    // make sure the top of the stack has changed
                    final ThreadHandle oldHandle = oldThreads.get(thr.getId());
                    if (oldHandle != null && oldHandle.isSuspended()) {
                        final FrameHandle[] oldFrames = oldHandle.getFrames();
                        if (oldFrames.length > 0) {
                            if (oldFrames[0].toString().equals(thr.getFrames()[0].toString())) {
                                continue;
                            }
                        }
                    }
                    
                    selectedThread = thr;
                    selectedThreadId = thr.getId();
                    selectedFrameIndex = 0;
                    selectedByteCodeIndex = Math.max(0, thr.getFrames()[0].getBci());
                    break;
                }
            }
        }
        
        if (selectedThread == null) {
            selectedThreadId = 0;
            selectedFrameIndex = -1;
            selectedByteCodeIndex = -1;
        } else if (selectedThread.getFrames().length <= selectedFrameIndex) {
            // if the current stack frame is gone, we simply pick the top of stack
            selectedFrameIndex = -1;
            
            if (selectedThread.getFrames().length > 0) {
                selectedByteCodeIndex = Math.max(0, selectedThread.getFrames()[0].getBci());
            } else {
                selectedByteCodeIndex = -1;
            }
        }
        
        // if the selected thread previously had no known stack frames, select the top of stack
        if (selectedThread != null && selectedFrameIndex < 0) {
            final ThreadHandle oldHandle = oldThreads.get(selectedThreadId);
            if (oldHandle != null && oldHandle.getFrames().length == 0) {
                selectedFrameIndex = 0;
            }
        }
        
        // Listeners fire only when the selection moved during this update.
        if (selectedThreadId != oldSelectedThreadId || selectedFrameIndex != oldSelectedFrameIndex || selectedByteCodeIndex != oldSelectedByteCodeIndex) {
            fireSelectionChanged();
        }
    }
    
    /**
     * Returns the list of visible threads.
     * 
     * @return the list of threads, 0 <= length
     */
    public ThreadHandle[] getAll() {
        // Returns a fresh array each time, filtered by the current visibility setting.
        return getFilteredThreads(threads.values());
    }
    
    /**
     * Returns the filtered list of threads.
     * 
     * @return the list of threads, 0 <= length
     */
    private ThreadHandle[] getFilteredThreads(final Collection<ThreadHandle> thr) {
        // Showing everything needs no filtering; the map values are copied as they are.
        if (showRunningSystemThreads) {
            return thr.toArray(new ThreadHandle[thr.size()]);
        }
        
        final List<ThreadHandle> result = new ArrayList<ThreadHandle>(thr.size());
        for (final ThreadHandle handle: thr) {
            // Same rule as the deltas: drop only threads that are both running and in the system
            // group.
            if (!handle.isSuspended() && isSystemThread(handle)) {
                continue;
            }
            
            result.add(handle);
        }
        
        return result.toArray(new ThreadHandle[result.size()]);
    }
    
    /**
     * Determines whether a thread is a system thread.
     * 
     * @param handle the thread handle
     * 
     * @return true, if it is a system thread
     */
    private boolean isSystemThread(final ThreadHandle handle) {
        final ThreadGroupHandle group = handle.getThreadGroup();
        // A thread counts as a system thread when its group has no parent and is named "system".
        // The group is dereferenced, so getThreadGroup must not return null.
        if (group.getParent() == null && "system".equals(group.getName())) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns one handle from the thread list, if available.
     * 
     * @param id the id
     * 
     * @return a valid ThreadHandle or null
     */
    @Override
    public ThreadHandle get(final long id) {
        // Looks up the full map, so it also finds threads that getAll hides.
        return this.threads.get(id);
    }

    /** 
     * @see com.sap.jvm.debugging.presentation.ThreadRegistry#getSelectedThread()
     */
    public long getSelectedThread() {
        return selectedThreadId;
    }

    /** 
     * @see com.sap.jvm.debugging.presentation.ThreadRegistry#getSelectedFrame()
     */
    public int getSelectedFrame() {
        return selectedFrameIndex;
    }

    /** 
     * Selects a thread and a stack frame for inspection in the editor.
     * 
     * @see ThreadRegistry#getSelectedThread()
     * @see ThreadRegistry#getSelectedFrame()
     */
    public void select(final long threadId, final int frameIndex) {
        // The frame index is stored without a range check; only the bytecode index is derived from
        // it.
        this.selectedThreadId = threadId;
        this.selectedFrameIndex = frameIndex;
        
        final ThreadHandle selectedThread = threads.get(selectedThreadId);
        // An unknown id resets the whole selection to 0/-1/-1 instead of keeping a dangling id.
        if (selectedThread == null) {
            selectedThreadId = 0;
            selectedFrameIndex = -1;
            selectedByteCodeIndex = -1;
        } else {
            int index = selectedFrameIndex;
            if (index < 0) {
                index = 0;
            }
            
            final FrameHandle[] frames = selectedThread.getFrames();
            // A negative frame index reads the bci of frame 0. An index past the stack end gives
            // -1. Unlike update, the bci is not clamped to 0 here.
            selectedByteCodeIndex = (frames.length > index) ? frames[index].getBci() : -1;
        }
        
        // Fires on every call, even if the same thread and frame were already selected.
        fireSelectionChanged();
    }
    
    /** 
     * Adds a selection change listener. The listener is informed whenever the frame or thread selection
     * change.
     * 
     * @see ThreadListModel#removeSelectionListener(ThreadSelectionChangeListener)
     * 
     * @param l the listener
     */
    public void addSelectionListener(final ThreadSelectionChangeListener l) {
        this.listeners.add(l);
    }

    /** 
     * Removes a registered selection change listener.
     * 
     * @see ThreadListModel#addSelectionListener(ThreadSelectionChangeListener)
     * 
     * @param l the listener
     */
    public void removeSelectionListener(final ThreadSelectionChangeListener l) {
        this.listeners.remove(l);
    }
    
    /**
     * Fires the selection change event to all registered listeners.
     */
    private void fireSelectionChanged() {
        final FrameHandle frame;
        final ThreadHandle selectedThread = threads.get(selectedThreadId);
        if (selectedThread == null) {
            frame = null;
        } else {
            int frameIndex = selectedFrameIndex;
            // Mirrors the -1 meaning used elsewhere: no explicit frame resolves to the top of the
            // stack, while listeners still receive the raw index.
            if (frameIndex < 0) {
                frameIndex = 0;
            }
            
            final FrameHandle[] frames = selectedThread.getFrames();
            frame = (frames.length > frameIndex) ? frames[frameIndex] : null;
        }
        
        for (final ThreadSelectionChangeListener l: listeners) {
            l.selectionChanged(selectedThreadId, selectedFrameIndex, frame);
        }
    }
    
    /**
     * Defines if system threads should be shown.
     * 
     * @param showRunningSystemThreads true if all threads (system, user, suspended) should be visible
     */
    public void setShowRunningSystemThreads(final boolean showRunningSystemThreads) {
        // Affects later updates and getAll only; deltas that were already computed are not
        // recomputed.
        this.showRunningSystemThreads = showRunningSystemThreads;
    }
    
    /**
     * Returns if the system threads should be shown.
     */
    public boolean showRunningSystemThreads() {
        return showRunningSystemThreads;
    }
    
    /**
     * Indicates if client wants to receive only updated threads information.
     */
    public void setSendOnlyDeltas(final boolean sendOnlyDeltas) {
        this.sendOnlyDeltas = sendOnlyDeltas;
    }
    
    /**
     * Returns if only differences in the thread status should be sent to the client.
     */
    public boolean sendOnlyDeltas() {
        return this.sendOnlyDeltas;
    }
    
    /**
     * Returns the list of new threads compared to the last suspend event.
     */
    public ThreadHandle[] getAddedThreads() {
        // Returns a copy, so callers cannot change the stored delta list.
        return this.newThreads.isEmpty() ? EMPTY_THREADS : this.newThreads.toArray(new ThreadHandle[this.newThreads.size()]);
    }
    
    /**
     * Returns the list of changed threads compared to the last suspend event.
     */
    public ThreadHandle[] getChangedThreads() {
        return this.changedThreads.isEmpty() ? EMPTY_THREADS : this.changedThreads.toArray(new ThreadHandle[this.changedThreads.size()]);
    }
    
    /**
     * Returns the list of removed threads compared to the last suspend event.
     */
    public ThreadHandle[] getRemovedThreads() {
        return this.removedThreads.isEmpty() ? EMPTY_THREADS : this.removedThreads.toArray(new ThreadHandle[this.removedThreads.size()]);
    }
    
    /**
     * Clears the state of the delta model.
     */
    public void clearDelta() {
        // Only the delta lists are emptied; the thread map and the selection stay as they are.
        this.newThreads.clear();
        this.changedThreads.clear();
        this.removedThreads.clear();
    }
}
