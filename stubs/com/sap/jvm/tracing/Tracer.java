/*
 * Stands in for the tracing library's tracer: logs through one java.util.logging Logger (debug =
 * FINE, info = INFO, warn = WARNING, error = SEVERE), prefixing each message with the context when
 * there is one. Formats follow String.format; messages are built only when the level is logged.
 */
package com.sap.jvm.tracing;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Tracer {
    private final Logger logger;
    private final Object context;

    Tracer(Logger logger, Object context) {
        this.logger = logger;
        this.context = context;
    }

    public void debug(String format, Object... args) {
        log(Level.FINE, null, () -> String.format(format, args));
    }

    public void debug(Throwable t, Supplier<String> message) {
        log(Level.FINE, t, message);
    }

    public void info(String format, Object... args) {
        log(Level.INFO, null, () -> String.format(format, args));
    }

    public void warn(Throwable t, Supplier<String> message) {
        log(Level.WARNING, t, message);
    }

    public void warn(Throwable t, String format, Object... args) {
        log(Level.WARNING, t, () -> String.format(format, args));
    }

    public void error(Throwable t, String format, Object... args) {
        log(Level.SEVERE, t, () -> String.format(format, args));
    }

    private void log(Level level, Throwable t, Supplier<String> message) {
        if (logger.isLoggable(level)) {
            String text = context == null ? message.get() : "[" + context + "] " + message.get();
            logger.log(level, text, t);
        }
    }
}
