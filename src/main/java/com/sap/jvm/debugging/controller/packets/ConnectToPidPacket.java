/*
 * Asks the backend to connect to the local VM with a given process id.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests a connection to a local VM by process id.
 */
public interface ConnectToPidPacket extends DebuggingPacket {

    /**
     * @return the process identifier
     */
    int getPid();
}
