/*
 * Carries a batch of logical structure definitions as one packet: a count followed by each
 * definition in order. The private stream constructor and write mirror each other, so a packet
 * that write produces can be rebuilt through read, as long as each LogicalStructureDefinition
 * reads back what it wrote. dispatch hands the packet to the matching PacketHandler overload, and
 * the getters give indexed access to the definitions.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * The presentation layer sends this packet when a class or set of classes is to
 * be considered as logical structure as explained in {@link AddLogicalStructuresPacket}.
 * 
 */
public final class AddLogicalStructuresPacketImpl implements
		AddLogicalStructuresPacket {

	/**
	 * Fixed once built; the public constructor keeps its own array, so only the elements are
	 * shared with the caller.
	 */
	private final LogicalStructureDefinition[] definitions;

	/**
	 * Reads an <code>AddLogicalStructuresPacketImpl</code> from the
	 * specified data stream.
	 */
	public static AddLogicalStructuresPacketImpl read(DataInputStream in) throws IOException {
		return new AddLogicalStructuresPacketImpl(in);
	}

	private AddLogicalStructuresPacketImpl(DataInputStream in) throws IOException {
		// The count comes first on the wire; a negative value makes the array allocation throw
		// NegativeArraySizeException.
		int size = in.readInt();
		definitions = new LogicalStructureDefinition[size];
		for (int i = 0; i < size; i++) {
			definitions[i] = LogicalStructureDefinition.read(in);
		}
	}

	/**
	 * Creates a new <code>AddLogicalStructuresPacketImpl</code> for the
	 * specified definitions.
	 */
	public AddLogicalStructuresPacketImpl(LogicalStructureDefinition[] definitions) {
		// clone copies only the array, so later changes to the caller's array do not reach this
		// packet, while the definition objects themselves are shared; a null array throws
		// NullPointerException here.
		this.definitions = definitions.clone();
	}

	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.ADD_LOGICAL_STRUCTURES_TAG;
	}

	public void write(DataOutputStream out) throws IOException {
		// Same order as the stream constructor, length then each definition, so the reader knows
		// how many entries to expect.
		out.writeInt(definitions.length);
		for (int i = 0; i < definitions.length; i++) {
			definitions[i].write(out);
		}
	}

	public void print(PrintStream stream) {
		stream.println(getType());
		for (int i = 0; i < definitions.length; i++) {
			// Entries are numbered from 1 for display, so definitions[0] prints as "1. Logical
			// Structure Definition:".
			stream.println("    " + (i + 1) + ". Logical Structure Definition:");
			definitions[i].print(stream);
		}
	}

	public int getNumberOfLogicalStructures() {
		return definitions.length;
	}

	public LogicalStructureDefinition getStructure(int index) {
		// An index outside 0 to getNumberOfLogicalStructures() - 1 throws
		// ArrayIndexOutOfBoundsException.
		return definitions[index];
	}

	public int hashCode() {
		return Arrays.hashCode(definitions);
	}

	public boolean equals(Object obj) {
		// hashCode and equals both compare the definitions element by element, so two packets with
		// equal definitions in the same order are equal; the getClass check keeps packets of any
		// other class unequal.
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}
		AddLogicalStructuresPacketImpl other = (AddLogicalStructuresPacketImpl) obj;
		return Arrays.equals(this.definitions, other.definitions);
	}
}
