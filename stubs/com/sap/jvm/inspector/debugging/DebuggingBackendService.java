/*
 * Stands in for the inspector's debugging backend service interface: a program that embeds the
 * backend starts it through this on a server socket for a debuggee at a host and port.
 */
package com.sap.jvm.inspector.debugging;

import java.io.IOException;
import java.net.ServerSocket;

public interface DebuggingBackendService {
    /**
     * Waits for a frontend on the server socket and, after the handshake, starts a backend session
     * for the debuggee at the given host and port.
     */
    void startBackend(ServerSocket serverSocket, String debuggeeHost, int debuggeePort, boolean waitForStart,
            boolean shutdownOnError) throws IOException;
}
