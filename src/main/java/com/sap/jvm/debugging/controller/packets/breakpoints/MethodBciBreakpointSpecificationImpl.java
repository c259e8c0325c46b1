/*
 * A breakpoint specification whose name has the form method:bci, from which both constructors
 * derive the method and the bytecode index. It reads and writes the base class's mandatory and
 * optional field groups in the same order. createBreakpointImpl asks the debugger for a breakpoint
 * at that index, and the base class then applies the shared settings.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MethodBciBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements MethodBciBreakpointSpecification {
	private final String method;
	private final int codeIndex;

	/**
	 * Parses a packet of this type from a data input stream.
	 *
	 * @param in the data input stream
	 * @return the packet
	 * @throws IOException signals an I/O problem
	 */
	public static MethodBciBreakpointSpecificationImpl read(DataInputStream in) throws IOException {
		return new MethodBciBreakpointSpecificationImpl(in);
	}

	/**
	 * Creates a new breakpoint specification.
	 *
	 * @param name the breakpoint name
	 */
	public MethodBciBreakpointSpecificationImpl(String name) {
		super(name);
		this.method = parseMethod(getName());
		this.codeIndex = parseBci(getName());
	}

	/**
	 * Creates a new breakpoint specification.
	 * 
	 * @param in the data input stream
	 * @throws IOException signals an I/O problem
	 */
	private MethodBciBreakpointSpecificationImpl(DataInputStream in) throws IOException {
		super(in);
		// Consumes the optional fields before parsing the name, so a malformed name fails with
		// IllegalArgumentException only after the whole record has been read.
		readOptional(in);
		this.method = parseMethod(getName());
		this.codeIndex = parseBci(getName());
	}
	
	public void write(DataOutputStream out) throws IOException {
		writeMandatory(out);
		writeOptional(out);
	}
	
	public BreakpointType getType() {
		return BreakpointType.METHOD_BYTE_CODE_INDEX;
	}

	public String getMethod() {
		return method;
	}

	public int getByteCodeIndex() {
		return codeIndex;
	}

	@Override
	public int hashCode() {
		// Mixes the parsed fields into the base hash; equals checks the same fields after
		// super.equals, so equal objects hash alike.
		return super.hashCode() ^ codeIndex ^ method.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		MethodBciBreakpointSpecificationImpl other = (MethodBciBreakpointSpecificationImpl) obj;
		return codeIndex == other.codeIndex && method.equals(other.method);
	}

	protected Breakpoint createBreakpointImpl(Debugger debugger) {
		return debugger.createMethodBciBreakpoint(method, codeIndex);
	}

	private static String parseMethod(String name) {
		// FORMAT: <method>:<bci>
		int index = name.indexOf(':');
		// Uses the first colon and needs at least one character after it. "pkg.C.m:7" gives method
		// "pkg.C.m", while "pkg.C.m" or "pkg.C.m:" throws.
		if (index >= 0 && index != name.length() - 1) {
			return name.substring(0, index);
		}
		throw new IllegalArgumentException("Illegal format: " + name);
	}
	
	private static int parseBci(String name) {
		int index = name.indexOf(':');
		if (index >= 0 && index != name.length() - 1) {
			// The text after the first colon must parse as an int, so "pkg.C.m:7" gives 7 and
			// "pkg.C.m:x" throws NumberFormatException.
			return Integer.parseInt(name.substring(index + 1));
		}
		throw new IllegalArgumentException("Illegal format: " + name);
	}

}
