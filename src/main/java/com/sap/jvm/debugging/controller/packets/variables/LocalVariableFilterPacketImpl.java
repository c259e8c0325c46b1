/*
 * Filter settings for the local-variable view: the four show flags of AbstractVariableFilterPacket
 * plus return-value options. write appends its own fields after the superclass fields in a fixed
 * order, and the stream constructor reads them back in that order. Fields missing at the end are
 * treated as false or empty, so shorter streams still parse. The method regexp array is copied on
 * the way in and on the way out, so the packet's state cannot change after construction.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Holds the settings for visualizing local variables. All given properties result
 * in corresponding local variables in Threads View. If a flag is <code>true</code> 
 * it will cause VMI to disable filtering of associated variables.
 * 
 */
public final class LocalVariableFilterPacketImpl extends AbstractVariableFilterPacket implements LocalVariableFilterPacket {

	/**
	 * Final fields, set once from either the constructor arguments or the stream.
	 */
	private final boolean returnValuesEnabled;
	private final boolean ignoreLocalVarStoredReturnValues;
	private final boolean ignoreReturnValuesUsedAsParameter;
	private final boolean ignoreReturnValuesUsedAsReceiver;
	/**
	 * A privately owned copy that is never handed out directly.
	 */
	private final String[] returnValueMethodsToIgnore;

	/**
	 * Reads a <code>LocalVariableFilterPacketImpl</code> from the specified data stream.
	 */
	public static LocalVariableFilterPacketImpl read(DataInputStream in) throws IOException {
		return new LocalVariableFilterPacketImpl(in);
	}

	private LocalVariableFilterPacketImpl(DataInputStream in) throws IOException {
		// The superclass fields come first on the wire, so they must be read before any of the
		// fields below.
		super(in);
		// Fields missing from the end of the stream fall back to defaults.
		returnValuesEnabled = in.available() > 0 ? in.readBoolean() : false;
		ignoreLocalVarStoredReturnValues = in.available() > 0 ? in.readBoolean() : false;
		// The count is an int and needs four bytes, so with fewer than four remaining (say 3) the
		// array is empty; once the count is read, each entry is read with readUTF without any
		// further availability check.
		returnValueMethodsToIgnore = new String[in.available() >= Integer.BYTES ? in.readInt() : 0];
		for (int i = 0; i < returnValueMethodsToIgnore.length; i++) {
			returnValueMethodsToIgnore[i] = in.readUTF();
		}
		// These two come after the regexp list in write, so the reader has to reach them in the
		// same order; a stream that ends after the list leaves both false.
		ignoreReturnValuesUsedAsParameter = in.available() > 0 ? in.readBoolean() : false;
		ignoreReturnValuesUsedAsReceiver = in.available() > 0 ? in.readBoolean() : false;
	}

	/**
	 * Creates a new <code>LocalVariableFilterPacketImpl</code> object.
	 */
	public LocalVariableFilterPacketImpl(boolean showStatics, boolean showConstants,
			boolean showSyntheticVariables, boolean showLogicalStructures, boolean returnValuesEnabled,
			boolean ignoreLocalVarStoredReturnValues, boolean ignoreReturnValuesUsedAsParameter, boolean ignoreReturnValuesUsedAsReceiver,
            String... returnValueMethodsToIgnore) {
		super(showStatics, showConstants, showSyntheticVariables, showLogicalStructures);
		this.returnValuesEnabled = returnValuesEnabled;
		this.ignoreLocalVarStoredReturnValues = ignoreLocalVarStoredReturnValues;
		this.ignoreReturnValuesUsedAsParameter = ignoreReturnValuesUsedAsParameter;
		this.ignoreReturnValuesUsedAsReceiver = ignoreReturnValuesUsedAsReceiver;
		// With varargs a caller may pass no regexps and get an empty list; clone keeps later
		// changes to the caller's array out of the packet, and a null array throws
		// NullPointerException.
		this.returnValueMethodsToIgnore = returnValueMethodsToIgnore.clone();
	}

	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.LOCAL_VARIABLE_FILTER_TAG;
	}

	public boolean includeReturnValuesAsVariables() {
		return returnValuesEnabled;
	}
	
	public boolean ignoreReturnValuesStoredInLocalVars() {
		return ignoreLocalVarStoredReturnValues;
	}
	
	public String[] getRegexpsForMethodsToIgnore() {
		// Returns a fresh copy on each call, so callers can change the result freely.
		return returnValueMethodsToIgnore.clone();
	}

	public void write(DataOutputStream out) throws IOException {
		// Superclass fields first, then this class's fields in the order the stream constructor
		// reads them: two flags, the regexp count and strings, then two more flags.
		super.write(out);
		out.writeBoolean(returnValuesEnabled);
		out.writeBoolean(ignoreLocalVarStoredReturnValues);
		out.writeInt(returnValueMethodsToIgnore.length);
		for (int i = 0; i < returnValueMethodsToIgnore.length; i++) {
			out.writeUTF(returnValueMethodsToIgnore[i]);
		}
		out.writeBoolean(ignoreReturnValuesUsedAsParameter);
		out.writeBoolean(ignoreReturnValuesUsedAsReceiver);
	}

	public void print(PrintStream stream) {
		super.print(stream);
		stream.println("    Show return values            : " + (returnValuesEnabled ? "yes" : "no"));
		stream.println("    Ignore local stored return val: " + (ignoreLocalVarStoredReturnValues ? "yes" : "no"));
		stream.println("    Ignore parametger return val  : " + (ignoreReturnValuesUsedAsParameter ? "yes" : "no"));
		stream.println("    Ignore receiver return val    : " + (ignoreReturnValuesUsedAsReceiver ? "yes" : "no"));
		// Regexps print after the flags, one per line; an empty list prints nothing.
		for (String regexp : returnValueMethodsToIgnore) {
			stream.println("    Ignoring return val of method : " + regexp);
		}
	}

	public int hashCode() {
		// The flag bits and the regexp array hash are combined by bitwise OR and then XORed into
		// the superclass hash; with all flags false and no regexps, Arrays.hashCode of the empty
		// array is 1, so the result is super.hashCode() ^ 1.
		return super.hashCode()
				^ ((returnValuesEnabled ? 0x01 : 0x00)
				| (ignoreLocalVarStoredReturnValues ? 0x02 : 0x00)
				| (ignoreReturnValuesUsedAsParameter ? 0x04 : 0x00)
				| (ignoreReturnValuesUsedAsReceiver ? 0x08 : 0x00)
				| Arrays.hashCode(returnValueMethodsToIgnore));
	}

	public boolean equals(Object obj) {
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		LocalVariableFilterPacketImpl other = (LocalVariableFilterPacketImpl) obj;
		// The class check above guarantees the cast succeeds; the superclass comparison runs
		// first, then each flag, then the regexps element by element and in order.
		return super.equals(obj)
				&& this.returnValuesEnabled == other.returnValuesEnabled
				&& this.ignoreLocalVarStoredReturnValues == other.ignoreLocalVarStoredReturnValues
				&& this.ignoreReturnValuesUsedAsParameter == other.ignoreReturnValuesUsedAsParameter
				&& this.ignoreReturnValuesUsedAsReceiver == other.ignoreReturnValuesUsedAsReceiver
				&& Arrays.equals(this.returnValueMethodsToIgnore, other.returnValueMethodsToIgnore);
	}

	public boolean ignoreReturnValuesUsedAsParameter() {
		return ignoreReturnValuesUsedAsParameter;
	}

	public boolean ignoreReturnValuesUsedAsReceiver() {
		return ignoreReturnValuesUsedAsReceiver;
	}
	
}
