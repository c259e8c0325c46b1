/*
 * Tells the frontend what no other packet shows: that the debuggee connected, could not be
 * connected (and why), was disconnected or ended, the result of a request, or an error.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * A message from the backend to the frontend.
 */
public interface MessagePacket extends DebuggingPacket {

    /**
     * What a message reports. On the wire a kind is one byte holding its ordinal.
     */
    enum Kind {
        /** The debugger is connected to a debuggee. */
        CONNECTED,
        /** Connecting to a debuggee failed; the text says why. */
        CONNECT_FAILED,
        /** The backend disconnected from the debuggee, which runs on alone. */
        DISCONNECTED,
        /** The debuggee has exited or the connection to it was lost. */
        EXITED,
        /** The outcome of a request, e.g. of a hot code replacement. */
        RESULT,
        /** A request failed. */
        ERROR
    }

    /**
     * @return what the message reports
     */
    Kind getKind();

    /**
     * @return the text of the message
     */
    String getText();
}
