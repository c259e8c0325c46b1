/*
 * Holds the settings shared by all breakpoint specifications and turns them into a Breakpoint.
 * Each setter returns a modified clone and leaves this object unchanged; array getters and setters
 * copy non-empty arrays. Subclasses read and write the wire form in two groups. The name and the
 * enabled and suspend flags go through the stream constructor and writeMandatory. The remaining
 * fields go through readOptional and writeOptional, which must mirror each other field by field.
 * createBreakpoint asks the subclass for the concrete breakpoint and then applies the shared
 * settings to it.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The common abstract base class of concrete breakpoint specifications.
 * 
 */
public abstract class AbstractBreakpointSpecification implements BreakpointSpecification, Cloneable {
	/**
	 * Shared zero-length arrays represent an empty list, so no list needs its own empty
	 * allocation. Getters return them uncopied, because a zero-length array cannot be changed.
	 */
	protected static final long[] EMPTY_THREAD_LIST = new long[0];
	protected static final BreakpointLocation[] EMPTY_LOCATIONS = new BreakpointLocation[0];
	private final String name;
	private boolean isEnabled = true;
	private boolean suspendsThread = true;
	/**
	 * -1 means no hit count; setHitCount stores -1 for any value of 1 or less.
	 */
	private int hitCount = -1;
	private boolean isBooleanCondition;
	private String condition = null;
	/**
	 * Zero means no single thread is ignored, and print skips the line in that case.
	 */
	private long threadToBeIgnored = 0L;
	private long[] ignoredThreads = EMPTY_THREAD_LIST;
	private BreakpointLocation[] ignoredLocations = EMPTY_LOCATIONS;
	private BreakpointLocation[] includedLocations = EMPTY_LOCATIONS;

	/**
	 * The constructor for subclasses. 
	 * 
	 * @param name the name
	 */
	protected AbstractBreakpointSpecification(String name) {
		this.name = name;
	}

	/**
	 * The constructor for subclasses. 
	 * 
	 * @param in the data input stream
	 * @throws IOException signals an I/O problem
	 */
	protected AbstractBreakpointSpecification(DataInputStream in) throws IOException {
		this.name = in.readUTF();
		this.isEnabled = in.readBoolean();
		this.suspendsThread = in.readBoolean();
	}
	
	/**
	 * Wire order: hit count; a presence flag followed by the condition kind and text; the single
	 * ignored thread; then three flag-prefixed counted lists of ignored threads, ignored locations
	 * and included locations. Absent parts keep their field defaults.
	 */
	protected void readOptional(DataInputStream in) throws IOException {
		this.hitCount = in.readInt();
		if (in.readBoolean()) {
			this.isBooleanCondition = in.readBoolean();
			this.condition = in.readUTF();
		}
		this.threadToBeIgnored = in.readLong();
		if (in.readBoolean()) {
			int count = readCount(in);
			// Starts with at most 16 slots and doubles up to the declared count only as elements
			// arrive. A large count on a short stream therefore ends in EOF before any large array
			// is allocated. For count 40 the capacity goes 16, 32, 40.
			long[] threads = new long[Math.min(count, 16)];
			for (int i=0; i<count; i++) {
				if (i == threads.length) {
					threads = Arrays.copyOf(threads, (int) Math.min(count, 2L * threads.length));
				}
				threads[i] = in.readLong();
			}
			this.ignoredThreads = threads;
		}
		if (in.readBoolean()) {
			this.ignoredLocations = readLocations(in);
		}
		if (in.readBoolean()) {
			this.includedLocations = readLocations(in);
		}
	}

	/**
	 * Rejects negative counts with an IOException, so an invalid count never reaches an array or
	 * list size.
	 */
	private static int readCount(DataInputStream in) throws IOException {
		int count = in.readInt();
		if (count < 0) {
			throw new IOException("Invalid element count: " + count);
		}
		return count;
	}

	private static BreakpointLocation[] readLocations(DataInputStream in) throws IOException {
		int count = readCount(in);
		// Uses the same capped initial capacity as the thread list; the list grows as each
		// BreakpointLocation is built from the stream.
		List<BreakpointLocation> locations = new ArrayList<BreakpointLocation>(Math.min(count, 16));
		for (int i=0; i<count; i++) {
			locations.add(new BreakpointLocation(in));
		}
		return locations.toArray(new BreakpointLocation[locations.size()]);
	}

	protected void writeMandatory(DataOutputStream out) throws IOException {
		out.writeUTF(name);
		out.writeBoolean(isEnabled);
		out.writeBoolean(suspendsThread);
	}
	
	protected void writeOptional(DataOutputStream out) throws IOException {
		out.writeInt(hitCount);
		// The presence flag depends only on whether a condition exists, so the kind flag and the
		// text follow only then, matching the branch in readOptional.
		out.writeBoolean(hasCondition());
		if (hasCondition()) {
			out.writeBoolean(this.isBooleanCondition);
			out.writeUTF(condition);
		}
		out.writeLong(threadToBeIgnored);
		// An empty list is written as a single false flag and read back as the shared empty array,
		// so a round trip keeps equals true.
		out.writeBoolean(ignoredThreads.length > 0);
		if (ignoredThreads.length > 0) {
			out.writeInt(ignoredThreads.length);
			for (int i=0; i<ignoredThreads.length; i++) {
				out.writeLong(ignoredThreads[i]);
			}
		}
		out.writeBoolean(ignoredLocations.length > 0);
		if (ignoredLocations.length > 0) {
			out.writeInt(ignoredLocations.length);
			for (int i=0; i<ignoredLocations.length; i++) {
				ignoredLocations[i].write(out);
			}
		}
		out.writeBoolean(includedLocations.length > 0);
		if (includedLocations.length > 0) {
			out.writeInt(includedLocations.length);
			for (int i=0; i<includedLocations.length; i++) {
				includedLocations[i].write(out);
			}
		}
	}
	
	public void print(PrintStream stream) {
		stream.println("        Breakpoint name           : " + name);
		stream.println("        Breakpoint type           : " + getType());
		stream.println("        Enabled                   : " + (isEnabled ? "yes" : "no"));
		// Hit counts of zero or below print as none. A value of 1 can appear here only when read
		// from a stream, since setHitCount turns it into -1.
		stream.println("        Hit count                 : " + (hitCount > 0 ? hitCount : "none"));
		stream.println("        Boolean condition         : " + (isBooleanCondition() ? condition : "none"));
		stream.println("        Value change condition    : " + (isValueChangeCondition() ? condition : "none"));
		stream.println("        Suspend type              : " + (suspendsThread ? "thread" : "vm"));
		if (threadToBeIgnored != 0) {
			stream.println("        Thread to be ignored      : " + threadToBeIgnored);
		}
		for (int i=0; i<ignoredThreads.length; i++) {
			stream.println("        " + (i+1) + ". Ignored thread         : " + ignoredThreads[i]);
		}
		for (int i=0; i<ignoredLocations.length; i++) {
			stream.println("        " + (i+1) + ". Ignored location       : " + ignoredLocations[i]);
		}
		for (int i=0; i<includedLocations.length; i++) {
			stream.println("        " + (i+1) + ". Included location      : " + includedLocations[i]);
		}
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public BreakpointSpecification setEnabled(boolean enabled) {
		AbstractBreakpointSpecification clone = safeClone();
		clone.isEnabled = enabled;
		return clone;
	}

	public boolean isSuspendThread() {
		return suspendsThread;
	}

	public BreakpointSpecification setSuspendThread(boolean suspendThread) {
		AbstractBreakpointSpecification clone = safeClone();
		clone.suspendsThread = suspendThread;
		return clone;
	}

	public int getHitCount() {
		return hitCount;
	}

	public BreakpointSpecification setHitCount(int hitCount) {
		AbstractBreakpointSpecification clone = safeClone();
		// Values of 1 or less become -1: setHitCount(1) and setHitCount(0) both store -1, while
		// setHitCount(3) stores 3.
		clone.hitCount = hitCount > 1 ? hitCount : -1;
		return clone;
	}

	public boolean hasCondition() {
		return condition != null;
	}

	public boolean isBooleanCondition() {
		return hasCondition() && isBooleanCondition;
	}

	public boolean isValueChangeCondition() {
		return hasCondition() && !isBooleanCondition;
	}

	public String getCondition() {
		return condition;
	}

	/**
	 * A null condition clears it. The kind flag is still stored, but the is...Condition methods,
	 * equals and hashCode ignore it while the condition is null.
	 */
	public BreakpointSpecification setCondition(String condition, boolean isBoolean) {
		AbstractBreakpointSpecification clone = safeClone();
		clone.isBooleanCondition = isBoolean;
		clone.condition = condition;
		return clone;
	}

	public long getThreadToBeIgnored() {
		return threadToBeIgnored;
	}

	public BreakpointSpecification setThreadToBeIgnored(long threadId) {
		AbstractBreakpointSpecification clone = safeClone();
		clone.threadToBeIgnored = threadId;
		return clone;
	}

	public long[] getIgnoredThreads() {
		return ignoredThreads.length > 0 ? ignoredThreads.clone() : ignoredThreads;
	}

	public BreakpointSpecification setIgnoredThreads(long[] threadIds) {
		AbstractBreakpointSpecification clone = safeClone();
		if (threadIds == null || threadIds.length == 0) {
			clone.ignoredThreads = EMPTY_THREAD_LIST;
		} else {
			// Copies the caller's array because clones from safeClone share array references with
			// their source, so a later in-place change would reach several specifications.
			clone.ignoredThreads = threadIds.clone();
		}
		return clone;
	}

	public BreakpointLocation[] getIgnoredLocations() {
		return ignoredLocations.length > 0 ? ignoredLocations.clone() : ignoredLocations;
	}

	public BreakpointSpecification setIgnoredLocations(BreakpointLocation[] locations) {
		AbstractBreakpointSpecification clone = safeClone();
		if (locations == null || locations.length == 0) {
			clone.ignoredLocations = EMPTY_LOCATIONS;
		} else {
			clone.ignoredLocations = locations.clone();
		}
		return clone;
	}

	public BreakpointLocation[] getIncludedLocations() {
		return includedLocations.length > 0 ? includedLocations.clone() : includedLocations;
	}

	public BreakpointSpecification setIncludedLocations(BreakpointLocation[] locations) {
		AbstractBreakpointSpecification clone = safeClone();
		if (locations == null || locations.length == 0) {
			clone.includedLocations = EMPTY_LOCATIONS;
		} else {
			clone.includedLocations = locations.clone();
		}
		return clone;
	}

	/**
	 * The hit count is always passed, even -1, while condition and list settings are passed only
	 * when present. The suspend mode and the enabled state are set last.
	 */
	public final Breakpoint createBreakpoint(Debugger debugger) {
		Breakpoint breakpoint = createBreakpointImpl(debugger);
		breakpoint.setHitCount(hitCount);
		if (hasCondition()) {
			if (isBooleanCondition()) {
				breakpoint.setBooleanCondition(condition);
			} else {
				breakpoint.setValueChangeCondition(condition);
			}
		}
		if (ignoredThreads.length > 0) {
			// Passes copies through the getters, so the breakpoint never holds this
			// specification's own arrays.
			breakpoint.setIgnoredThreads(getIgnoredThreads());
		}
		if (ignoredLocations.length > 0) {
			breakpoint.setIgnoredLocations(getIgnoredLocations());
		}
		if (includedLocations.length > 0) {
			breakpoint.setIncludedLocations(getIncludedLocations());
		}
		breakpoint.setSuspendsThread(suspendsThread);
		breakpoint.setEnabled(isEnabled);
		return breakpoint;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + name.hashCode();
		result = prime * result + (isEnabled ? 1231 : 1237);
		result = prime * result + (suspendsThread ? 1231 : 1237);
		result = prime * result + hitCount;
		result = prime * result + (condition == null ? 0 : condition.hashCode());
		// The condition kind counts only when a condition exists, matching equals, which compares
		// isBooleanCondition only for non-null conditions.
		result = prime * result + (condition == null ? 0 : isBooleanCondition ? 1231 : 1237);
		result = prime * result + (int) (threadToBeIgnored ^ (threadToBeIgnored >>> 32));
		result = prime * result + Arrays.hashCode(ignoredThreads);
		result = prime * result + Arrays.hashCode(ignoredLocations);
		result = prime * result + Arrays.hashCode(includedLocations);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractBreakpointSpecification other = (AbstractBreakpointSpecification) obj;
		if (condition == null) {
			if (other.condition != null) {
				return false;
			}
		} else if (!condition.equals(other.condition) || isBooleanCondition != other.isBooleanCondition) {
			return false;
		}
		return name.equals(other.name)
			&& isEnabled == other.isEnabled
			&& suspendsThread == other.suspendsThread
			&& hitCount == other.hitCount
			&& threadToBeIgnored == other.threadToBeIgnored
			&& Arrays.equals(ignoredThreads, other.ignoredThreads)
			&& Arrays.equals(ignoredLocations, other.ignoredLocations)
			&& Arrays.equals(includedLocations, other.includedLocations);
	}
	
	public boolean equalNonDefaultAttributes(BreakpointSpecification other) {
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		return true;
	}
	
	protected abstract Breakpoint createBreakpointImpl(Debugger debugger);
	
	/**
	 * Object.clone makes a shallow field copy, so the array fields stay shared until a setter
	 * replaces them. It cannot throw here because the class implements Cloneable.
	 */
	private AbstractBreakpointSpecification safeClone() {
		try {
			return (AbstractBreakpointSpecification) clone();
		} catch (CloneNotSupportedException e) {
			// cannot happen
			throw new RuntimeException(e);
		}
	}

}
