/*
 * Common part of the variable filter packets: four flags, each of which turns off the filtering
 * of one kind of variable when true. On the wire they are four booleans in constructor order, and
 * the stream constructor reads exactly these four, so a subclass can test available() for its own
 * optional fields after them.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The base class of the variable filter packets.
 */
public abstract class AbstractVariableFilterPacket implements VariableFilterPacket {
	private final boolean showStatics;
	private final boolean showConstants;
	private final boolean showSyntheticVariables;
	private final boolean showLogicalStructures;

	protected AbstractVariableFilterPacket(DataInputStream in) throws IOException {
		this.showStatics = in.readBoolean();
		this.showConstants = in.readBoolean();
		this.showSyntheticVariables = in.readBoolean();
		this.showLogicalStructures = in.readBoolean();
	}

	protected AbstractVariableFilterPacket(boolean showStatics, boolean showConstants,
			boolean showSyntheticVariables, boolean showLogicalStructures) {
		this.showStatics = showStatics;
		this.showConstants = showConstants;
		this.showSyntheticVariables = showSyntheticVariables;
		this.showLogicalStructures = showLogicalStructures;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeBoolean(showStatics);
		out.writeBoolean(showConstants);
		out.writeBoolean(showSyntheticVariables);
		out.writeBoolean(showLogicalStructures);
	}

	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Show statics                  : " + (showStatics ? "yes" : "no"));
		stream.println("    Show constants                : " + (showConstants ? "yes" : "no"));
		stream.println("    Show synthetic variables      : " + (showSyntheticVariables ? "yes" : "no"));
		stream.println("    Show logical structures       : " + (showLogicalStructures ? "yes" : "no"));
	}

	public boolean showStatics() {
		return showStatics;
	}

	public boolean showConstants() {
		return showConstants;
	}

	public boolean showSyntheticVariables() {
		return showSyntheticVariables;
	}

	public boolean showLogicalStructures() {
		return showLogicalStructures;
	}

	@Override
	public int hashCode() {
		// Bits above those LocalVariableFilterPacketImpl XORs in for its own flags.
		return (showStatics ? 0x10 : 0) | (showConstants ? 0x20 : 0)
				| (showSyntheticVariables ? 0x40 : 0) | (showLogicalStructures ? 0x80 : 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractVariableFilterPacket other = (AbstractVariableFilterPacket) obj;
		return showStatics == other.showStatics && showConstants == other.showConstants
				&& showSyntheticVariables == other.showSyntheticVariables
				&& showLogicalStructures == other.showLogicalStructures;
	}
}
