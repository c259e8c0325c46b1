/*
 * Starts a debugging backend from the command line: it builds a configuration from the arguments,
 * listens on the configured backend port, and hands the socket to the controller factory to set up
 * the connection.
 */
package com.sap.jvm.debugging.tools;

import com.sap.jvm.debugging.controller.DebuggingController;
import com.sap.jvm.debugging.controller.DebuggingControllerFactory;
import com.sap.jvm.debugging.controller.impl.DebuggingBackendConfiguration;

import java.io.IOException;
import java.net.ServerSocket;

public final class JvmDebuggerDaemon {

    public static void main(String[] args) throws IOException {
        final DebuggingBackendConfiguration config = DebuggingBackendConfiguration.create(args);
        // A null configuration ends the daemon before any socket is opened.
        if (config == null) {
            return;
        }
        final ServerSocket serverSocket = new ServerSocket(config.getBackendPort());
        final DebuggingController controller = DebuggingControllerFactory.establishConnection(serverSocket, null, config, null, null, true);
        // Asks the controller to shut down on an error.
        controller.shutdownOnError(true);
    }

}
