/*
 * Starts a debugging backend on a given server socket for a debuggee at a given host and port. It
 * builds a configuration from the socket's local port and the debuggee address and passes it to
 * DebuggingControllerFactory.
 */
package com.sap.jvm.debugging.controller;

import com.sap.jvm.debugging.controller.impl.DebuggingBackendConfiguration;
import com.sap.jvm.inspector.debugging.DebuggingBackendService;

import java.io.IOException;
import java.net.ServerSocket;

/*
 * Implementation of the DebuggingBackendService interface on
 * the backend side.
 */
public class DebuggingBackendServiceImpl implements DebuggingBackendService {

    @Override
    public void startBackend(ServerSocket serverSocket, String debuggeeHost, int debuggeePort, boolean waitForStart, boolean shutdownOnError)
            throws IOException {
        DebuggingBackendConfiguration config = DebuggingBackendConfiguration.getDefault(serverSocket.getLocalPort()).setDebuggee(debuggeeHost, debuggeePort);
        DebuggingController controller = DebuggingControllerFactory.establishConnection(serverSocket, null, config, null, null, waitForStart);
        // Runs only after establishConnection has returned, that is, after the handshake succeeded
        // and the controller threads were started.
        controller.shutdownOnError(shutdownOnError);
    }

}
