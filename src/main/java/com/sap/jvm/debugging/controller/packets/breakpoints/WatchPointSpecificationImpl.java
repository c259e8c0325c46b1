/*
 * Describes a watchpoint on a field, named as className.fieldName, together with two flags
 * choosing whether field access and field modification are reported. The stream form is the shared
 * mandatory part, then the two flags, then the optional part, and the reading constructor consumes
 * it in that order. The class and field are parsed from the name once and are final. The flags
 * change only through setters that return a modified clone, leaving the original untouched, and
 * createBreakpointImpl passes class, field and both flags to the debugger.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

final public class WatchPointSpecificationImpl extends AbstractBreakpointSpecification implements WatchPointSpecification {

    public static WatchPointSpecificationImpl read(DataInputStream in) throws IOException {
        return new WatchPointSpecificationImpl(in);
    }

    private final String className;
    private final String fieldName;
    /**
     * Not final because the setters assign them on a clone; the initializers make both
     * notifications on for specifications built from a name.
     */
    private       boolean notifyAccess  =true;
    private       boolean notifyModification  =true;

    public WatchPointSpecificationImpl(String name) {
        super(name);
        className = parseClassName(getName());
        fieldName = parseFieldName(getName());
    }

    private WatchPointSpecificationImpl(DataInputStream in) throws IOException {
        super(in);
        // The flags sit between the superclass part and the optional part because write puts them
        // there; any other order would misread every later field.
        notifyAccess = in.readBoolean();
        notifyModification = in.readBoolean();
        readOptional(in);
        className = parseClassName(getName());
        fieldName = parseFieldName(getName());
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        writeMandatory(out);
        out.writeBoolean(notifyAccess);
        out.writeBoolean(notifyModification);
        writeOptional(out);
    }

    @Override
    public void print(PrintStream stream) {
        super.print(stream);
        // Appends both flags, as yes or no, after whatever the superclass prints.
        stream.println("        Watch field access        : " + (notifyAccess ? "yes" : "no"));
        stream.println("        Watch field modification  : " + (notifyModification ? "yes" : "no"));
    }

    @Override
    public BreakpointType getType() { return BreakpointType.WATCH_POINT; }

    @Override
    public boolean isNotifyOnAccess() {
        return notifyAccess;
    }

    @Override
    public WatchPointSpecification setNotifyOnAccess(boolean notifyOnAccess) {
        // Copy on write: spec.setNotifyOnAccess(false) returns a new object with access off, while
        // spec itself still reports true.
        WatchPointSpecificationImpl clone = safeClone();
        clone.notifyAccess = notifyOnAccess;
        return clone;
    }

    @Override
    public boolean isNotifyOnModification() {
        return notifyModification;
    }

    @Override
    public WatchPointSpecification setNotifyOnModification(boolean notifyOnModification) {
        WatchPointSpecificationImpl clone = safeClone();
        clone.notifyModification = notifyOnModification;
        return clone;
    }

    @Override
    public String getClassName() { return className; }

    @Override
    public String getFieldName() { return fieldName; }

    @Override
    public int hashCode() {
        // Each flag adds a distinct bit only when switched off: access off XORs in 1, modification
        // off XORs in 2, both off XORs in 3.
        return super.hashCode() ^ className.hashCode() ^ fieldName.hashCode() ^ (notifyAccess ? 0 : 1) ^ (notifyModification ? 0 : 2);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) return false;
        WatchPointSpecificationImpl other = (WatchPointSpecificationImpl) obj;
        return className.equals(other.className) && fieldName.equals(other.fieldName) && notifyAccess == other.notifyAccess && notifyModification == other.notifyModification;
    }

    @Override
    public boolean equalNonDefaultAttributes(BreakpointSpecification other) {
        // Beyond the superclass comparison, both flags count as non-default attributes, so
        // watchpoints differing only in a flag do not match.
        if (!super.equalNonDefaultAttributes(other))
            return false;

        // The cast assumes the superclass check has already returned false for any other class.
        WatchPointSpecificationImpl wp = (WatchPointSpecificationImpl) other;
        return notifyAccess == wp.notifyAccess
                && notifyModification == wp.notifyModification;
    }

    @Override
    protected Breakpoint createBreakpointImpl(Debugger debugger) {
        return debugger.createWatchPoint(className, fieldName, notifyAccess, notifyModification);
    }

    private WatchPointSpecificationImpl safeClone() {
        try {
            // Object.clone makes a shallow copy; it shares className and fieldName, which are
            // immutable strings, so only the flags later differ.
            return (WatchPointSpecificationImpl) clone();
        }
        catch (CloneNotSupportedException e) {
            // Wraps the checked exception in an unchecked one so the setters need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    private static String parseClassName(String name) {
        // The last dot splits the name, so package dots stay in the class: "a.b.C.count" gives
        // class "a.b.C"; a name with no dot, or ending in one, is rejected.
        int index = name.lastIndexOf('.');
        if (index < 0 || index == name.length() - 1) throw new IllegalArgumentException("Illegal format: " + name);
        return name.substring(0,index);
    }

    private static String parseFieldName(String name) {
        int index = name.lastIndexOf('.');
        if (index < 0 || index == name.length() - 1) throw new IllegalArgumentException("Illegal format: " + name);
        // For "a.b.C.count" the text after the last dot, "count", becomes the field name.
        return name.substring(index+1);
    }


}
