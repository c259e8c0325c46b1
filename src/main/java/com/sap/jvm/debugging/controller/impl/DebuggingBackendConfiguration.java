/*
 * Settings of one backend session: the port the frontend connects to, console output, the journal
 * file prefix, and how the debuggee is found (explicit host and port, default debug port of a VM
 * named by PID or by system number and VM id, or a port to listen on). Ports are negative when
 * unset. getDefault sets only the backend port; create reads the daemon's command line.
 */
package com.sap.jvm.debugging.controller.impl;

public class DebuggingBackendConfiguration {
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
        throw new UnsupportedOperationException("The backend daemon");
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
