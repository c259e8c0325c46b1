/*
 * Carries the thread list to the frontend: the complete flag, a counted list of threads (long id,
 * UTF name, int state, counted frames of UTF text, int line and int bci, counted UTF breakpoint
 * names), a counted list of removed ids, the selected thread (long) and frame (int). Equality goes
 * by the payload. The backend never receives it, so dispatch does nothing.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Immutable carrier of one thread list. The outer arrays are cloned on the way in and out, but the
 * clones are shallow, so the ThreadInfo records and their frame and breakpoint arrays are shared
 * with the caller.
 */
public final class ThreadListPacketImpl implements ThreadListPacket {
    private final boolean complete;
    private final ThreadInfo[] threads;
    private final long[] removed;
    private final long selectedThread;
    private final int selectedFrame;

    public static ThreadListPacketImpl read(final DataInputStream in) throws IOException {
        final boolean complete = in.readBoolean();
        // Each count comes before its elements, and read must consume fields in exactly the order
        // write emits them, or every later field is misread.
        final ThreadInfo[] threads = new ThreadInfo[DebuggingTag.readCount(in)];
        for (int i = 0; i < threads.length; i++) {
            final long id = in.readLong();
            final String name = in.readUTF();
            final int state = in.readInt();
            final FrameInfo[] frames = new FrameInfo[DebuggingTag.readCount(in)];
            for (int j = 0; j < frames.length; j++) {
                // Java evaluates arguments left to right, so text, line and bci are read in the
                // same order write puts them.
                frames[j] = new FrameInfo(in.readUTF(), in.readInt(), in.readInt());
            }
            final String[] hits = new String[DebuggingTag.readCount(in)];
            for (int j = 0; j < hits.length; j++) {
                hits[j] = in.readUTF();
            }
            // Threads decode in stream order, so a list written as [7, 3] reads back as [7, 3].
            threads[i] = new ThreadInfo(id, name, state, frames, hits);
        }
        final long[] removed = new long[DebuggingTag.readCount(in)];
        for (int i = 0; i < removed.length; i++) {
            removed[i] = in.readLong();
        }
        // Left-to-right evaluation reads the long selected thread before the int selected frame,
        // matching the tail of write.
        return new ThreadListPacketImpl(complete, threads, removed, in.readLong(), in.readInt());
    }

    public ThreadListPacketImpl(final boolean complete, final ThreadInfo[] threads, final long[] removed,
            final long selectedThread, final int selectedFrame) {
        this.complete = complete;
        // The arrays are cloned so that later changes to the caller's arrays cannot alter this
        // packet or its payload.
        this.threads = threads.clone();
        this.removed = removed.clone();
        this.selectedThread = selectedThread;
        this.selectedFrame = selectedFrame;
    }

    public void dispatch(final PacketHandler h) {
    }

    public DebuggingTag getType() {
        return DebuggingTag.THREAD_LIST_TAG;
    }

    public void write(final DataOutputStream out) throws IOException {
        out.writeBoolean(this.complete);
        // Counts are written as plain ints; read takes them back through DebuggingTag.readCount.
        out.writeInt(this.threads.length);
        for (final ThreadInfo thread : this.threads) {
            out.writeLong(thread.id());
            // writeUTF throws UTFDataFormatException when a string encodes to more than 65535
            // bytes, so very long names or frame texts make the whole write fail.
            out.writeUTF(thread.name());
            out.writeInt(thread.state());
            out.writeInt(thread.frames().length);
            for (final FrameInfo frame : thread.frames()) {
                out.writeUTF(frame.text());
                out.writeInt(frame.line());
                out.writeInt(frame.bci());
            }
            out.writeInt(thread.breakpointsHit().length);
            for (final String hit : thread.breakpointsHit()) {
                out.writeUTF(hit);
            }
        }
        out.writeInt(this.removed.length);
        for (final long id : this.removed) {
            out.writeLong(id);
        }
        out.writeLong(this.selectedThread);
        out.writeInt(this.selectedFrame);
    }

    public void print(final PrintStream ps) {
        // For example, a delta list with thread 7 and the top frame selected prints "...
        // (changes), selected 7/-1, removed [3]".
        ps.println(getType() + (this.complete ? "" : " (changes)") + ", selected " + this.selectedThread + "/"
                + this.selectedFrame + ", removed " + Arrays.toString(this.removed));
        for (final ThreadInfo t : this.threads) {
            // The state is printed as the raw flag sum, so 9 means SUSPENDED plus DAEMON.
            ps.println("    " + t.id() + " " + t.name() + " state " + t.state() + " hit " + Arrays.toString(t.breakpointsHit()));
            for (final FrameInfo frame : t.frames()) {
                ps.println("        " + frame.text());
            }
        }
    }

    public boolean isComplete() {
        return this.complete;
    }

    public ThreadInfo[] getThreads() {
        // Hands out a copy so callers cannot reorder or replace threads in this packet.
        return this.threads.clone();
    }

    public long[] getRemovedThreads() {
        return this.removed.clone();
    }

    public long getSelectedThread() {
        return this.selectedThread;
    }

    public int getSelectedFrame() {
        return this.selectedFrame;
    }

    @Override
    public int hashCode() {
        // This is built from the same payload that equals compares, so equal packets get equal
        // hash codes.
        return Arrays.hashCode(DebuggingTag.payload(this));
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof test also makes null compare unequal.
        return o instanceof ThreadListPacketImpl && Arrays.equals(DebuggingTag.payload(this), DebuggingTag.payload((ThreadListPacketImpl) o));
    }
}
