/*
 * Describes a line breakpoint placed relative to a method, named as method:+offset. The method and
 * offset are parsed from the name in both constructors and kept final, so a malformed name fails
 * construction with IllegalArgumentException or NumberFormatException. Both parsed parts feed
 * equals, hashCode and the debugger call that creates the live breakpoint, which also passes true.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class RelativeMethodLineBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements RelativeMethodLineBreakpointSpecification {

    public static RelativeMethodLineBreakpointSpecificationImpl read(DataInputStream in) throws IOException {
        return new RelativeMethodLineBreakpointSpecificationImpl(in);
    }

    private final String method;
    private final int lineNumber;

    public RelativeMethodLineBreakpointSpecificationImpl(String name) {
        super(name);
        method = parseMethod(getName());
        lineNumber = parseLineNumber(getName());
    }

    /**
     * The read order, the superclass part then readOptional, must mirror write; the name is parsed
     * only once both are done.
     */
    private RelativeMethodLineBreakpointSpecificationImpl(DataInputStream in) throws IOException {
        super(in);
        readOptional(in);
        method = parseMethod(getName());
        lineNumber = parseLineNumber(getName());
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        writeMandatory(out);
        writeOptional(out);
    }

    @Override
    public BreakpointType getType() { return BreakpointType.RELATIVE_METHOD_LINE; }

    @Override
    public String getMethod() { return method; }

    @Override
    public int getLineNumber() { return lineNumber; }

    @Override
    public int hashCode() {
        // XORs the parsed parts into the superclass hash; since both derive from the name, equal
        // specifications still hash alike.
        return super.hashCode() ^ lineNumber ^ method.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) return false;
        // The cast assumes super.equals has already returned false for objects of any other class.
        RelativeMethodLineBreakpointSpecificationImpl other = (RelativeMethodLineBreakpointSpecificationImpl) obj;
        return lineNumber == other.lineNumber && method.equals(other.method);
    }

    @Override
    protected Breakpoint createBreakpointImpl(Debugger debugger) {
        return debugger.createMethodLineBreakpoint(method, lineNumber, true);
    }

    private static final String parseMethod(String name) {
        // The first ":+" splits the name, so "run:+3" gives index 3 and method "run"; a name
        // without ":+" or ending in it, such as "run:+", is rejected.
        int index = name.indexOf(":+");
        if (index < 0 || index == name.length() - 2) throw new IllegalArgumentException("Illegal format: " + name);
        return name.substring(0,index);
    }

    private static final int parseLineNumber(String name) {
        int index = name.indexOf(":+");
        if (index < 0 || index == name.length() - 2) throw new IllegalArgumentException("Illegal format: " + name);
        // For "run:+3" this parses "3" to 3, and "run:+-2" gives -2; text such as "run:+x" passes
        // the check but fails in parseInt with NumberFormatException.
        return Integer.parseInt(name.substring(index+2));
    }


}
