/*
 * Asks the backend to end the debuggee with an exit code.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests the debuggee to exit.
 */
public interface ExitVmPacket extends DebuggingPacket {

    /**
     * @return the exit code
     */
    int getExitCode();
}
