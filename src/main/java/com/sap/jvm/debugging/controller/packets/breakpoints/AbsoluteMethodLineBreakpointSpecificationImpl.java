/*
 * A breakpoint specification whose name has the form method:line, from which both constructors
 * derive the method and the line number. It is built either from a name or from a stream that
 * carries the base class's mandatory and optional field groups, and write emits both groups in the
 * same order. createBreakpointImpl turns the method and line into a debugger breakpoint, and the
 * base class then applies the shared settings.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AbsoluteMethodLineBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements AbsoluteMethodLineBreakpointSpecification {
	private final String method;
	private final int lineNumber;

	/**
	 * Parses a packet of this type from a data input stream.
	 *
	 * @param in the data input stream
	 * @return the packet
	 * @throws IOException signals an I/O problem
	 */
	public static AbsoluteMethodLineBreakpointSpecificationImpl read(DataInputStream in) throws IOException {
		return new AbsoluteMethodLineBreakpointSpecificationImpl(in);
	}

	/**
	 * Creates a new breakpoint specification.
	 *
	 * @param name the breakpoint name
	 */
	public AbsoluteMethodLineBreakpointSpecificationImpl(String name) {
		super(name);
		this.method = parseMethod(getName());
		this.lineNumber = parseLineNumber(getName());
	}

	/**
	 * Creates a new breakpoint specification.
	 * 
	 * @param in the data input stream
	 * @throws IOException signals an I/O problem
	 */
	private AbsoluteMethodLineBreakpointSpecificationImpl(DataInputStream in) throws IOException {
		super(in);
		// The optional fields must be consumed before the name is parsed. The whole record has
		// then left the stream even when the name fails with an IllegalArgumentException, which is
		// not an IOException.
		readOptional(in);
		this.method = parseMethod(getName());
		this.lineNumber = parseLineNumber(getName());
	}
	
	public void write(DataOutputStream out) throws IOException {
		writeMandatory(out);
		writeOptional(out);
	}
	
	public BreakpointType getType() {
		return BreakpointType.ABSOLUTE_METHOD_LINE;
	}

	public String getMethod() {
		return method;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ lineNumber ^ method.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		AbsoluteMethodLineBreakpointSpecificationImpl other = (AbsoluteMethodLineBreakpointSpecificationImpl) obj;
		return lineNumber == other.lineNumber && method.equals(other.method);
	}

	protected Breakpoint createBreakpointImpl(Debugger debugger) {
		return debugger.createMethodLineBreakpoint(method, lineNumber, false);
	}

	private static final String parseMethod(String name) {
		// FORMAT: <method>:<line>
		int index = name.indexOf(':');
		// Splits at the first colon and rejects a name with no colon or with the colon at the end.
		// "pkg.C.m:12" gives method "pkg.C.m", and "a:b:3" gives "a".
		if (index >= 0 && index != name.length() - 1) {
			return name.substring(0, index);
		}
		throw new IllegalArgumentException("Illegal format: " + name);
	}
	
	private static final int parseLineNumber(String name) {
		int index = name.indexOf(':');
		if (index >= 0 && index != name.length() - 1) {
			// Everything after the first colon must be a decimal int. "pkg.C.m:12" gives 12, while
			// "a:b:3" makes Integer.parseInt throw NumberFormatException.
			return Integer.parseInt(name.substring(index + 1));
		}
		throw new IllegalArgumentException("Illegal format: " + name);
	}

}
