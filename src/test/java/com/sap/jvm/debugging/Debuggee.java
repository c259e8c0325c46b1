/*
 * The tests' one way to start a debuggee: a class from the test classes in a child JVM with the
 * JDWP agent. By default the child listens on a free loopback port, suspended, and the port is read
 * from its first output line; listen tests pass their own agent options instead. The child's
 * further output is collected for the tests to read; close() kills it if it still runs.
 */
package com.sap.jvm.debugging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Debuggee implements AutoCloseable {

    private static final String LISTENING = "Listening for transport dt_socket at address: ";

    private final Process process;

    private final StringBuffer output = new StringBuffer();

    private int port = -1;

    private Debuggee(final Process process) {
        this.process = process;
    }

    /** Starts the class suspended, listening on a free loopback port, and waits for that port. */
    public static Debuggee start(final Class<?> mainClass, final String... args) throws IOException {
        final Debuggee d = start("server=y,suspend=y,address=127.0.0.1:0", mainClass, args);
        final long end = System.currentTimeMillis() + 20000;
        synchronized (d.output) {
            while (d.port < 0 && d.process.isAlive() && System.currentTimeMillis() < end) {
                try {
                    d.output.wait(100);
                } catch (final InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        if (d.port < 0) {
            d.close();
            throw new IOException("debuggee did not open its port: " + d.output());
        }
        return d;
    }

    /** Starts the class with the given JDWP agent options (after transport=dt_socket). */
    public static Debuggee start(final String agentOptions, final Class<?> mainClass, final String... args)
            throws IOException {
        final List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-agentlib:jdwp=transport=dt_socket," + agentOptions);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass.getName());
        cmd.addAll(List.of(args));
        final Debuggee d = new Debuggee(new ProcessBuilder(cmd).redirectErrorStream(true).start());
        final Thread reader = new Thread(d::readOutput, "debuggee output");
        reader.setDaemon(true);
        reader.start();
        return d;
    }

    private void readOutput() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(this.process.getInputStream()))) {
            for (String line; (line = in.readLine()) != null;) {
                synchronized (this.output) {
                    if (this.port < 0 && line.startsWith(LISTENING)) {
                        final String address = line.substring(LISTENING.length()).trim();
                        this.port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
                    }
                    this.output.append(line).append('\n');
                    this.output.notifyAll();
                }
            }
        } catch (final IOException e) {
            // the child ended
        }
    }

    public int port() {
        return this.port;
    }

    public Process process() {
        return this.process;
    }

    public String output() {
        return this.output.toString();
    }

    /** Waits up to the given seconds until the output holds the text; returns whether it does. */
    public boolean awaitOutput(final String text, final int seconds) throws InterruptedException {
        final long end = System.currentTimeMillis() + seconds * 1000L;
        synchronized (this.output) {
            while (this.output.indexOf(text) < 0 && System.currentTimeMillis() < end) {
                this.output.wait(100);
            }
            return this.output.indexOf(text) >= 0;
        }
    }

    /** Waits up to the given seconds for the child to end and returns its exit code, or -1. */
    public int waitFor(final int seconds) throws InterruptedException {
        return this.process.waitFor(seconds, TimeUnit.SECONDS) ? this.process.exitValue() : -1;
    }

    @Override
    public void close() {
        this.process.destroyForcibly();
    }
}
