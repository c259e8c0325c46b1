/*
 * Describes a breakpoint on a source line of a type, named as className:line. The class name and
 * line are parsed from the name in both constructors and kept final, so a malformed name fails at
 * construction. These parsed values feed equals, hashCode and the debugger call that creates the
 * live breakpoint.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class TypeLineBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements TypeLineBreakpointSpecification {

    public static TypeLineBreakpointSpecificationImpl read(DataInputStream in) throws IOException {
        return new TypeLineBreakpointSpecificationImpl(in);
    }

    private final String className;
    private final int lineNumber;

    public TypeLineBreakpointSpecificationImpl(String name) {
        super(name);
        className = parseClassName(getName());
        lineNumber = parseLineNumber(getName());
    }

    /**
     * Reading mirrors write: the superclass part, then readOptional, and only then is the name
     * parsed.
     */
    private TypeLineBreakpointSpecificationImpl(DataInputStream in) throws IOException {
        super(in);
        readOptional(in);
        className = parseClassName(getName());
        lineNumber = parseLineNumber(getName());
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        writeMandatory(out);
        writeOptional(out);
    }

    @Override
    public BreakpointType getType() { return BreakpointType.TYPE_LINE; }

    @Override
    public String getClassName() { return className; }

    @Override
    public int getLineNumber() { return lineNumber; }

    @Override
    public int hashCode() {
        // XORs the parsed parts into the superclass hash; both come from the name, so equal
        // specifications hash alike.
        return super.hashCode() ^ className.hashCode() ^ lineNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) return false;
        // The cast assumes super.equals has already returned false for objects of any other class.
        TypeLineBreakpointSpecificationImpl other = (TypeLineBreakpointSpecificationImpl) obj;
        return className.equals(other.className) && lineNumber == other.lineNumber;
    }

    @Override
    protected Breakpoint createBreakpointImpl(Debugger debugger) {
        // The debugger takes the line number first and the class name second, the reverse of their
        // order in the name.
        return debugger.createTypeLineBreakpoint(lineNumber, className);
    }

    private static String parseClassName(String name) {
        // The first colon splits the name, so "a.B:12" gives index 3 and class "a.B"; a name with
        // no colon, or ending in one such as "a.B:", is rejected.
        int index = name.indexOf(':');
        if (index < 0 || index == name.length() - 1) throw new IllegalArgumentException("Illegal format: " + name);
        return name.substring(0,index);
    }

    private static int parseLineNumber(String name) {
        int index = name.indexOf(':');
        if (index < 0 || index == name.length() - 1) throw new IllegalArgumentException("Illegal format: " + name);
        // For "a.B:12" this parses "12" to 12; "a.B:1:2" passes the check but fails in parseInt
        // with NumberFormatException.
        return Integer.parseInt(name.substring(index+1));
    }


}
