/*
 * Asks the backend to end the debugging session.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests the backend to shut down.
 */
public interface ShutdownPacket extends DebuggingPacket {
}
