/*
 * The daemon as its own process, driven by a test frontend: it connects to a debuggee named by a
 * ConnectPacket, ends it with ExitVmPacket(7), ends itself after ShutdownPacket, and its journal
 * prints through the dumper, also uncompressed with -nozip.
 */
package com.sap.jvm.debugging.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.debugging.Debuggee;
import com.sap.jvm.debugging.controller.FrontendClient;
import com.sap.jvm.debugging.controller.packets.ConnectPacketImpl;
import com.sap.jvm.debugging.controller.packets.ExitVmPacketImpl;
import com.sap.jvm.debugging.controller.packets.MessagePacket;
import com.sap.jvm.debugging.controller.packets.ShutdownPacketImpl;
import com.sap.jvm.debugging.debuggee.DaemonDebuggee;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JvmDebuggerDaemonTest {

    @TempDir
    Path dir;

    @Test
    void daemonDebugsRecordsAndEndsAfterShutdown() throws Exception {
        // The port is chosen before the daemon starts so the frontend knows where to connect.
        int port = FrontendClient.freePort();
        File log = dir.resolve("daemon.log").toFile();
        try (Debuggee debuggee = Debuggee.start(DaemonDebuggee.class)) {
            // A separate JVM on this test's class path; its output and errors go to the log file,
            // which failing asserts print.
            Process daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), JvmDebuggerDaemon.class.getName(), "-port", "" + port,
                    "-journal", dir.resolve("journals/session").toString()).redirectErrorStream(true).redirectOutput(log).start();
            try (FrontendClient frontend = FrontendClient.connect(port)) {
                frontend.send(new ConnectPacketImpl("127.0.0.1", debuggee.port()));
                // The connection must be made before the exit request is sent.
                frontend.await(MessagePacket.Kind.CONNECTED);
                frontend.send(new ExitVmPacketImpl(7));
                // The debuggee's exit code must be the 7 the packet carried.
                assertEquals(7, debuggee.waitFor(20));
                frontend.await(MessagePacket.Kind.EXITED);
                frontend.send(new ShutdownPacketImpl());
                // After shutdown the daemon ends the connection and must exit within 20 seconds.
                frontend.awaitEnd();
                assertTrue(daemon.waitFor(20, TimeUnit.SECONDS), Files.readString(log.toPath()));
            } finally {
                // Kills a daemon that did not end, so it does not outlive the test.
                daemon.destroyForcibly();
            }
        }
        assertTrue(Files.readString(log.toPath()).contains("Waiting for connection on port " + port + "..."));
        Path journal;
        // The test takes the first file in the journals directory as the session's journal.
        try (var files = Files.list(dir.resolve("journals"))) {
            journal = files.findFirst().orElseThrow();
        }
        String dump = dump(journal.toString());
        // The dumper's lines end with the platform separator, so the expected texts use it.
        String nl = System.lineSeparator();
        assertTrue(dump.contains("Frontend -> backend:" + nl + "EXIT_VM_TAG" + nl + "    exit code : 7"), dump);
        assertTrue(dump.contains("Backend -> frontend:" + nl + "MESSAGE_TAG" + nl + "    Kind                          : EXITED"), dump);
        assertTrue(dump.endsWith("SHUTDOWN_TAG" + nl), dump);
        Path plain = dir.resolve("plain");
        // The journal is gzip-compressed; unpacked and dumped with -nozip it must print the same
        // text.
        try (InputStream in = new GZIPInputStream(Files.newInputStream(journal))) {
            Files.copy(in, plain);
        }
        assertEquals(dump, dump("-nozip", plain.toString()));
    }

    private static String dump(String... args) throws IOException {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Captures what the dumper prints; the finally restores the real stream.
        System.setOut(new PrintStream(bytes, true));
        try {
            JvmDebuggerDumper.main(args);
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }
}
