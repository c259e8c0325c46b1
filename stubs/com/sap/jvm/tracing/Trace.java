/*
 * Stands in for the tracing library's entry point: hands out a Tracer that logs through
 * java.util.logging under the given category, with the given context (a session name, a log file
 * or null) in each message.
 */
package com.sap.jvm.tracing;

import java.util.logging.Logger;

public final class Trace {
    private Trace() {
    }

    public static Tracer get(String category, Object context) {
        return new Tracer(Logger.getLogger(category), context);
    }
}
