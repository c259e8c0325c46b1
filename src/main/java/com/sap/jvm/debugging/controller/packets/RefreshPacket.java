/*
 * Asks the backend to send the current state of threads and variables again.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests a refresh of the views.
 */
public interface RefreshPacket extends DebuggingPacket {
}
