/*
 * Handle for an object of the debuggee, identified by its unique id.
 */
package com.sap.jvm.debugging.types;

import java.util.Map;

public interface ObjectHandle extends ValueHandle {

    long getId();

    ClassHandle getClassHandle();

    /**
     * Renders the object in the given thread, with toString or a matching detail formatter.
     *
     * @param thread the suspended thread to run the code in
     * @param detailFormatters expressions keyed by class name
     */
    String invokeToString(ThreadHandle thread, Map<String, String> detailFormatters);

    /**
     * Evaluates an expression with this object as <code>this</code> in the top frame of the given
     * suspended thread. Errors give a string value naming them, or throw when asked to.
     */
    VariableHandle evaluateExpression(ThreadHandle thread, String expression, boolean throwException);

}
