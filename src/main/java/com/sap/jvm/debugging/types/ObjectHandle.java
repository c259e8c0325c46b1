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

}
