/*
 * Asks the backend to connect to a debuggee listening at a host and port.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests a connection to a debuggee.
 */
public interface ConnectPacket extends DebuggingPacket {

    /**
     * @return the host name or address of the debuggee
     */
    String getHostname();

    /**
     * @return the debug port of the debuggee
     */
    int getPort();
}
