/*
 * Tells the backend that the frontend is ready for debugging to start.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Starts debugging.
 */
public interface StartDebuggingPacket extends DebuggingPacket {
}
