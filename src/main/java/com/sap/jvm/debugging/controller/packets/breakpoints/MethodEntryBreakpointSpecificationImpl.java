/*
 * A breakpoint specification whose whole name is the method, with no further parsing. It reads and
 * writes the base class's mandatory and optional field groups in order. createBreakpointImpl asks
 * the debugger for an entry breakpoint on that method. Equality and hashing come from the base
 * class alone, since the name carries all the extra data.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MethodEntryBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements MethodEntryBreakpointSpecification {

	/**
	 * Parses a packet of this type from a data input stream.
	 *
	 * @param in the data input stream
	 * @return the packet
	 * @throws IOException signals an I/O problem
	 */
	public static MethodEntryBreakpointSpecificationImpl read(DataInputStream in) throws IOException {
		return new MethodEntryBreakpointSpecificationImpl(in);
	}

	/**
	 * Creates a new breakpoint specification.
	 *
	 * @param name the breakpoint name
	 */
	public MethodEntryBreakpointSpecificationImpl(String name) {
		super(name);
	}

	/**
	 * Creates a new breakpoint specification.
	 * 
	 * @param in the data input stream
	 * @throws IOException signals an I/O problem
	 */
	private MethodEntryBreakpointSpecificationImpl(DataInputStream in) throws IOException {
		super(in);
		// Must follow super(in), since the optional fields come after the mandatory ones on the
		// stream.
		readOptional(in);
	}
	
	public void write(DataOutputStream out) throws IOException {
		writeMandatory(out);
		writeOptional(out);
	}
	
	public BreakpointType getType() {
		return BreakpointType.METHOD_ENTRY;
	}

	public String getMethod() {
		return getName();
	}

	protected Breakpoint createBreakpointImpl(Debugger debugger) {
		return debugger.createMethodEntryBreakpoint(getMethod());
	}

}
