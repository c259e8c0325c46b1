/*
 * The tests' frontend: a loopback socket client that does the handshake DebuggingControllerFactory
 * expects and then writes and reads frames through DebuggingTag. Every read is bounded by a socket
 * timeout, connecting by a deadline.
 */
package com.sap.jvm.debugging.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.MessagePacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

public final class FrontendClient implements AutoCloseable {

    private final Socket socket;

    private final DataInputStream in;

    private final DataOutputStream out;

    private FrontendClient(final Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    /** Connects to the backend port, retrying for up to 20 s while nothing listens, and does the handshake. */
    public static FrontendClient connect(final int port) throws IOException, InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                final FrontendClient client = new FrontendClient(new Socket(InetAddress.getLoopbackAddress(), port));
                client.socket.setSoTimeout(20000);
                client.out.write(DebuggingController.SAPJVM_BACKEND.getBytes(StandardCharsets.US_ASCII));
                client.out.writeInt(DebuggingController.MAJOR_FRONTEND_VERSION);
                client.out.writeInt(DebuggingController.MINOR_FRONTEND_VERSION);
                client.out.flush();
                assertArrayEquals(DebuggingController.SAPJVM_BACKEND.getBytes(StandardCharsets.US_ASCII), client.in.readNBytes(14));
                client.in.readInt();
                client.in.readInt();
                return client;
            } catch (final ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Runs a call that starts a backend, e.g. establishConnection, on a daemon thread. */
    public static FutureTask<DebuggingController> inBackground(final Callable<DebuggingController> call) {
        final FutureTask<DebuggingController> task = new FutureTask<>(call);
        final Thread thread = new Thread(task, "establishConnection");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    public void send(final DebuggingPacket packet) throws IOException {
        DebuggingTag.writePacket(this.out, packet);
        this.out.flush();
    }

    /** Skips packets until a message of the kind; another failure message ends the wait with an exception. */
    public MessagePacket await(final MessagePacket.Kind kind) throws IOException {
        return await(MessagePacket.class, m -> m.getKind() == kind);
    }

    /**
     * Skips packets for up to 30 s until one of the type passes the test; an ERROR or CONNECT_FAILED
     * message it does not wait for ends the wait with an exception.
     */
    public <T extends DebuggingPacket> T await(final Class<T> type, final Predicate<T> test) throws IOException {
        final long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            final DebuggingPacket packet = DebuggingTag.readPacket(this.in);
            if (packet == null) {
                throw new EOFException("Backend closed the connection before a " + type.getSimpleName());
            }
            if (type.isInstance(packet) && test.test(type.cast(packet))) {
                return type.cast(packet);
            }
            if (packet instanceof MessagePacket m && (m.getKind() == MessagePacket.Kind.ERROR
                    || m.getKind() == MessagePacket.Kind.CONNECT_FAILED)) {
                throw new IOException(m.getKind() + ": " + m.getText());
            }
        }
        throw new IOException("No " + type.getSimpleName() + " in time");
    }

    /** Skips packets until the backend closes the connection. */
    public void awaitEnd() throws IOException {
        while (DebuggingTag.readPacket(this.in) != null) {
            // skip
        }
    }

    @Override
    public void close() throws IOException {
        this.socket.close();
    }
}
