/*
 * A place in the debuggee's code used to restrict where a breakpoint counts: a class, a method in
 * it and optionally a source line. On the wire it is the class name and the method name as
 * modified UTF-8, then the line as an int. Locations are immutable values: equal fields make equal
 * locations, so arrays of them can be compared with Arrays.equals.
 */
package com.sap.jvm.debugging.breakpoints;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * A location in the debuggee's code.
 */
public final class BreakpointLocation {
    private final String className;
    private final String methodName;
    private final int lineNumber;

    /**
     * Creates a new location.
     *
     * @param className   the fully qualified class name
     * @param methodName  the method name
     * @param lineNumber  the source line, or -1 for the whole method
     */
    public BreakpointLocation(String className, String methodName, int lineNumber) {
        this.className = className;
        this.methodName = methodName;
        this.lineNumber = lineNumber;
    }

    /**
     * Reads a location from a data stream.
     *
     * @param in  the data stream
     * @throws IOException if a read error occurs
     */
    public BreakpointLocation(DataInputStream in) throws IOException {
        this.className = in.readUTF();
        this.methodName = in.readUTF();
        this.lineNumber = in.readInt();
    }

    /**
     * Writes this location to a data stream.
     *
     * @param out  the data stream
     * @throws IOException if a write error occurs
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeUTF(this.className);
        out.writeUTF(this.methodName);
        out.writeInt(this.lineNumber);
    }

    public String getClassName() {
        return this.className;
    }

    public String getMethodName() {
        return this.methodName;
    }

    /**
     * @return the source line, or -1 for the whole method
     */
    public int getLineNumber() {
        return this.lineNumber;
    }

    /**
     * @return <code>className.methodName</code>, followed by <code>:line</code> if a line is set
     */
    @Override
    public String toString() {
        return this.className + "." + this.methodName + (this.lineNumber >= 0 ? ":" + this.lineNumber : "");
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.className, this.methodName, this.lineNumber);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BreakpointLocation other = (BreakpointLocation) obj;
        return Objects.equals(this.className, other.className)
                && Objects.equals(this.methodName, other.methodName)
                && this.lineNumber == other.lineNumber;
    }
}
