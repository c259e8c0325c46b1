/*
 * The backend inside the test JVM, as an embedding program runs it: the handshake answers a
 * JDWP-only peer and keeps waiting for a frontend; a VM named by process id is connected through
 * the monitor stand-in (-pid with -debugport, and ConnectToPidPacket for a process that does not
 * exist); stop() ends the session; a peer with another handshake ends the call and both sockets
 * are closed.
 */
package com.sap.jvm.debugging.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.debugging.Debuggee;
import com.sap.jvm.debugging.controller.impl.DebuggingBackendConfiguration;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacketImpl;
import com.sap.jvm.debugging.controller.packets.MessagePacket;
import com.sap.jvm.debugging.debuggee.DaemonDebuggee;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Each test binds a ServerSocket on a free loopback port and runs establishConnection for it on a
 * background thread, so the test thread can play the peer. Every socket read and every future wait
 * is bounded by 20 s, so a backend that hangs fails the test instead of blocking it.
 */
class BackendTest {

    @Test
    void jdwpPeerIsAnsweredThenFrontendIsServed() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // establishConnection blocks while it accepts and reads the handshake. It has to be
            // running before the test connects; calling it on the test thread would leave nobody
            // to connect.
            FutureTask<DebuggingController> backend = FrontendClient.inBackground(
                    () -> DebuggingControllerFactory.establishConnection(server, false));
            try (Socket jdwp = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                // Any read the backend never answers then fails with a SocketTimeoutException
                // instead of waiting forever.
                jdwp.setSoTimeout(20000);
                // The peer opens with the JDWP handshake rather than the backend's own string, as
                // a JDWP-only debugger would.
                jdwp.getOutputStream().write(DebuggingController.JDWP_HANDSHAKE.getBytes(StandardCharsets.US_ASCII));
                // readNBytes(14) only matches if the backend's handshake string is exactly 14
                // ASCII bytes long.
                assertArrayEquals(DebuggingController.SAPJVM_BACKEND.getBytes(StandardCharsets.US_ASCII),
                        jdwp.getInputStream().readNBytes(14));
                // A -1 means the backend closed this connection after answering. The frontend
                // connect below then shows that establishConnection has not returned for it.
                assertEquals(-1, jdwp.getInputStream().read());
            }
            try (FrontendClient frontend = FrontendClient.connect(server.getLocalPort())) {
                // The future completes only after the frontend handshake in connect. If
                // establishConnection never returns, get throws a TimeoutException.
                DebuggingController controller = backend.get(20, TimeUnit.SECONDS);
                // connect sent MINOR_FRONTEND_VERSION in its handshake, and the controller must
                // report that same value.
                assertEquals(DebuggingController.MINOR_FRONTEND_VERSION, controller.getMinorFrontendVersion());
                // Integer.MAX_VALUE is used as a process id that no running process has.
                frontend.send(new ConnectToPidPacketImpl(Integer.MAX_VALUE));
                // await normally throws on a CONNECT_FAILED message, but here it returns that
                // message because it is the kind being awaited.
                String text = frontend.await(MessagePacket.Kind.CONNECT_FAILED).getText();
                assertTrue(text.contains("No running process with id " + Integer.MAX_VALUE), text);
                controller.stop();
                // awaitEnd reads until readPacket returns null, that is, until stop has closed the
                // stream. isFinished is only checked after that.
                frontend.awaitEnd();
                assertTrue(controller.isFinished());
            }
        }
    }

    @Test
    void unexpectedHandshakeClosesBothSockets() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            FutureTask<DebuggingController> backend = FrontendClient.inBackground(
                    () -> DebuggingControllerFactory.establishConnection(server, false));
            try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                peer.setSoTimeout(20000);
                // "Hello, backend" is 14 bytes, the same length as the handshake string. The
                // backend reads a complete handshake that matches neither form it accepts.
                peer.getOutputStream().write("Hello, backend".getBytes(StandardCharsets.US_ASCII));
                // FutureTask wraps the exception thrown by establishConnection in an
                // ExecutionException, and its cause must be an IOException.
                ExecutionException e = assertThrows(ExecutionException.class, () -> backend.get(20, TimeUnit.SECONDS));
                assertInstanceOf(IOException.class, e.getCause());
                assertEquals(-1, peer.getInputStream().read());
                // The failed call closes the listening socket as well as the accepted one.
                assertTrue(server.isClosed());
            }
        }
    }

    @Test
    void pidWithDebugPortConnectsToThatVm() throws Exception {
        // freePort closes its socket before returning, so the port is free for the debuggee's
        // agent to bind.
        int port = FrontendClient.freePort();
        try (Debuggee debuggee = Debuggee.start("server=y,suspend=n,address=127.0.0.1:" + port, DaemonDebuggee.class);
                ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The agent prints "Listening" once the port is bound. Waiting for it keeps the
            // backend from connecting too early.
            assertTrue(debuggee.awaitOutput("Listening", 20), debuggee.output());
            DebuggingBackendConfiguration config = DebuggingBackendConfiguration.create(new String[] { "-port",
                    "" + server.getLocalPort(), "-pid", "" + debuggee.process().pid(), "-debugport", "" + port });
            FutureTask<DebuggingController> backend = FrontendClient.inBackground(
                    () -> DebuggingControllerFactory.establishConnection(server, null, config, null, null, false));
            try (FrontendClient frontend = FrontendClient.connect(server.getLocalPort())) {
                // The CONNECTED text ends with ":" and the port, which shows the session went
                // through the given debug port.
                String text = frontend.await(MessagePacket.Kind.CONNECTED).getText();
                assertTrue(text.endsWith(":" + port), text);
                // Stopping the controller ends the session, and the frontend then receives
                // DISCONNECTED.
                backend.get(20, TimeUnit.SECONDS).stop();
                frontend.await(MessagePacket.Kind.DISCONNECTED);
            }
        }
    }
}
