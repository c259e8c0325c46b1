/*
 * Handle for a stack frame of a suspended thread; toString renders its location.
 */
package com.sap.jvm.debugging.types;

import com.sap.jvm.jdi.Mirror;

public interface FrameHandle {

    /**
     * @return the bytecode index, negative for native methods
     */
    int getBci();

    VariableHandle[] getVariables();

    /**
     * @return a mirror of the debuggee, for making values in it
     */
    Mirror getMirror();

    /**
     * Writes a local variable. A value of the wrong type throws AssignmentException if
     * throwException is set, else it is only traced.
     */
    void setVariable(String name, ValueHandle value, boolean throwException);

    /**
     * @return the thread whose frames contain this frame
     */
    ThreadHandle getThreadHandle();

    /**
     * Evaluates an expression in this frame. Failures come back as a string value starting with
     * {@code "<error(s) during evaluation: "} unless throwException is set.
     */
    VariableHandle evaluateExpression(String expression, boolean throwException);

}
