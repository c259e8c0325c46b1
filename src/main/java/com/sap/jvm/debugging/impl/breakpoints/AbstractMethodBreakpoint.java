/*
 * Common part of the breakpoints placed in the methods a method spec names. A spec a.B.run names
 * every overload of run in class a.B, a spec a.B.run()V only that one.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;

import java.util.ArrayList;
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

    /**
     * The spec without signature and method name, e.g. a.b.C for a.b.C.m(I)V.
     */
    @Override
    public String getClassName() {
        String name = getMethodName(true);
        return name.substring(0, name.lastIndexOf('.'));
    }

    /**
     * The spec up to the signature, without the class name unless qualified is set.
     */
    private String getMethodName(boolean qualified) {
        int index = methodSpec.indexOf('(');
        String name = index >= 0 ? methodSpec.substring(0, index) : methodSpec;
        return qualified ? name : name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Returns the methods of the type that the method spec names.
     */
    protected List<Method> getMethods(ReferenceType type) {
        int index = methodSpec.indexOf('(');
        String signature = index >= 0 ? methodSpec.substring(index) : null;
        List<Method> methods = new ArrayList<>();
        // methodsByName also lists inherited methods; only the type's own count
        for (Method method : type.methodsByName(getMethodName(false))) {
            if (method.declaringType().equals(type) && (signature == null || signature.equals(method.signature()))) {
                methods.add(method);
            }
        }
        return methods;
    }
}
