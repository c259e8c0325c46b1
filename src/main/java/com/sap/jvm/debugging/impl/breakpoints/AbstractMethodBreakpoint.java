/*
 * Common part of the breakpoints placed in the methods a method spec names. A spec a.B.run names
 * every overload of run in class a.B, a spec a.B.run()V only that one.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;

import java.util.List;

public abstract class AbstractMethodBreakpoint extends AbstractBreakpoint {
    private final String methodSpec;

    protected AbstractMethodBreakpoint(BreakpointManager manager, String methodSpec) {
        super(manager);
        this.methodSpec = methodSpec;
    }

    public String getMethodSpec() {
        return methodSpec;
    }

    @Override
    public boolean isForClass(ReferenceType type) {
        // The class name is what precedes the last '.' before any signature.
        String name = methodSpec;
        int index = name.indexOf('(');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        return name.lastIndexOf('.') == type.name().length() && name.startsWith(type.name());
    }

    /**
     * Returns the methods of the type that the method spec names.
     */
    protected List<Method> getMethods(ReferenceType type) {
        throw new UnsupportedOperationException("Breakpoints and watchpoints");
    }
}
