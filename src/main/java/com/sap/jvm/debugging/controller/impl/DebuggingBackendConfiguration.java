/*
 * Settings of one backend session: the port the frontend connects to, console output, the journal
 * file prefix, and how the debuggee is found (explicit host and port, default debug port of a VM
 * named by PID or by system number and VM id, or a port to listen on). Ports are negative when
 * unset. getDefault sets only the backend port; create reads the daemon's command line.
 */
package com.sap.jvm.debugging.controller.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebuggingBackendConfiguration {
    private static final List<String> HELP = List.of("-?", "-h", "--help");
    private static final List<String> OPTIONS = List.of("-port", "-debuggee", "-listen", "-pid", "-sysnr",
            "-vmid", "-debugport", "-journal");

    private final int backendPort;
    private boolean console;
    private String journalFilePrefix;
    private String debuggeeHost;
    private int debuggeePort = -1;
    private int defaultDebugPort = -1;
    private int debuggeePid = -1;
    private int debuggeeSystemNumber = -1;
    private int debuggeeVmId = -1;
    private int listenPort = -1;

    private DebuggingBackendConfiguration(int backendPort) {
        this.backendPort = backendPort;
    }

    /**
     * Returns a configuration with the given backend port and nothing else set.
     *
     * @param backendPort the port the frontend connects to, or -1 for an already open connection
     */
    public static DebuggingBackendConfiguration getDefault(int backendPort) {
        return new DebuggingBackendConfiguration(backendPort);
    }

    /**
     * Reads the configuration from command line arguments.
     *
     * @return the configuration, or {@code null} if the program is to end (e.g. after printing help)
     */
    public static DebuggingBackendConfiguration create(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (HELP.contains(args[i])) {
                return usage(null);
            }
            if (!OPTIONS.contains(args[i])) {
                return usage("Unknown option: " + args[i]);
            }
            if (i + 1 == args.length) {
                return usage("Missing value of " + args[i]);
            }
            options.put(args[i], args[++i]);
        }
        if (!options.containsKey("-port")) {
            return usage("Missing option -port");
        }
        try {
            DebuggingBackendConfiguration config = new DebuggingBackendConfiguration(number(options, "-port", 1, 65534));
            config.console = true;
            config.journalFilePrefix = options.get("-journal");
            String debuggee = options.get("-debuggee");
            if (debuggee != null) {
                int colon = debuggee.lastIndexOf(':');
                config.debuggeeHost = colon > 0 ? debuggee.substring(0, colon) : null;
                config.debuggeePort = number("-debuggee", debuggee.substring(colon + 1), 1, 65534);
            }
            config.listenPort = number(options, "-listen", 0, 65534);
            config.defaultDebugPort = number(options, "-debugport", 1, 65534);
            config.debuggeePid = number(options, "-pid", 0, Integer.MAX_VALUE);
            config.debuggeeSystemNumber = number(options, "-sysnr", 0, 99);
            config.debuggeeVmId = number(options, "-vmid", 0, Integer.MAX_VALUE);
            return config;
        } catch (IllegalArgumentException e) {
            return usage(e.getMessage());
        }
    }

    /**
     * Returns the value of a number option, or -1 if it is not given.
     */
    private static int number(Map<String, String> options, String option, int min, int max) {
        String value = options.get(option);
        return value == null ? -1 : number(option, value, min, max);
    }

    private static int number(String option, String value, int min, int max) {
        try {
            int number = Integer.parseInt(value);
            if (number >= min && number <= max) {
                return number;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new IllegalArgumentException("Invalid value of " + option + ": " + value);
    }

    private static DebuggingBackendConfiguration usage(String error) {
        if (error != null) {
            System.out.println(error);
            System.out.println();
        }
        System.out.println("Starts a debugging backend: it waits for a debugging frontend on a port and debugs a JVM");
        System.out.println("on its behalf.");
        System.out.println();
        System.out.println("Syntax: jvmdebugger-daemon -port <port> [<options> ...]");
        System.out.println();
        System.out.println("The following options are supported: ");
        System.out.println("-port <port>");
        System.out.println("            The port the debugging frontend connects to (required).");
        System.out.println("-debuggee [<host>:]<port>");
        System.out.println("            Connect to a debuggee listening there (default host: localhost).");
        System.out.println("-listen <port>");
        System.out.println("            Wait for a debuggee to connect to this port.");
        System.out.println("-pid <pid>");
        System.out.println("            Open the debug port of the local JVM with this process id and connect.");
        System.out.println("-sysnr <nr> -vmid <id>");
        System.out.println("            Open the debug port of the JVM with this id in system <nr> (0-99).");
        System.out.println("-debugport <port>");
        System.out.println("            The debug port to open with -pid or -sysnr and -vmid.");
        System.out.println("-journal <prefix>");
        System.out.println("            Record all packets in a journal file whose name starts with <prefix>.");
        System.out.println("-?, -h, --help");
        System.out.println("            Print usage information (this message).");
        return null;
    }

    /**
     * Sets the debuggee to connect to.
     *
     * @param host the debuggee host, or {@code null} for localhost
     * @param port the debuggee port, or -1 if unset
     * @return this configuration
     */
    public DebuggingBackendConfiguration setDebuggee(String host, int port) {
        this.debuggeeHost = host;
        this.debuggeePort = port;
        return this;
    }

    public boolean isConsole() {
        return console;
    }

    public int getBackendPort() {
        return backendPort;
    }

    public String getJournalFilePrefix() {
        return journalFilePrefix;
    }

    public String getDebuggeeHost() {
        return debuggeeHost;
    }

    public int getDebuggeePort() {
        return debuggeePort;
    }

    public int getDefaultDebugPort() {
        return defaultDebugPort;
    }

    public int getDebuggeePid() {
        return debuggeePid;
    }

    public int getDebuggeeSystemNumber() {
        return debuggeeSystemNumber;
    }

    public int getDebuggeeVmId() {
        return debuggeeVmId;
    }

    public int getListenPort() {
        return listenPort;
    }
}
