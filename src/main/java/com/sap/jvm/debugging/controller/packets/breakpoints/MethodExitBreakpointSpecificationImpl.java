/*
 * Describes a breakpoint that fires when a method is left, where the whole name is the method. It
 * reads from and writes to a data stream in one fixed order: the shared mandatory part, then the
 * optional part. createBreakpointImpl turns it into a live breakpoint through the debugger.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class MethodExitBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements MethodExitBreakpointSpecification {

    public static MethodExitBreakpointSpecificationImpl read(DataInputStream in) throws IOException {
        return new MethodExitBreakpointSpecificationImpl(in);
    }

    public MethodExitBreakpointSpecificationImpl(String name) {
        super(name);
    }

    /**
     * The stream is consumed in the order write produces it, so the superclass part is read before
     * readOptional.
     */
    private MethodExitBreakpointSpecificationImpl(DataInputStream in) throws IOException {
        super(in);
        readOptional(in);
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        writeMandatory(out);
        writeOptional(out);
    }

    @Override
    public BreakpointType getType() { return BreakpointType.METHOD_EXIT; }

    /**
     * The method is the name unchanged, so no parsing happens and no name format is enforced here.
     */
    @Override
    public String getMethod() { return getName(); }

    @Override
    protected Breakpoint createBreakpointImpl(Debugger debugger) {
        return debugger.createMethodExitBreakpoint(getMethod());
    }

}
