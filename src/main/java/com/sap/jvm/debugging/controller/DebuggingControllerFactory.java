/*
 * Builds a running DebuggingController on the backend side. It gets a frontend connection either
 * by accepting on a ServerSocket or from a SocketAdapter that is already open, then checks the
 * magic-word handshake. The public overloads only fill in a default configuration and forward the
 * call. Every path ends in establishConnectionCommon, which creates the packet handler and the
 * controller, links them, points the handler at a debuggee, and only then starts the controller.
 * connectIfNecessary picks the debuggee in a fixed order and may first ask a monitored VM to open
 * its debug port.
 */
package com.sap.jvm.debugging.controller;

import static com.sap.jvm.debugging.controller.DebuggingController.*;

import com.sap.jvm.debugging.controller.impl.DebuggingBackendConfiguration;
import com.sap.jvm.debugging.controller.impl.DebuggingControllerImpl;
import com.sap.jvm.debugging.controller.impl.packets.PacketHandlerImpl;
import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

public class DebuggingControllerFactory {


    /**
     * Waits for a debugging frontend to connect to the given backend port and
     * establishes a connection. The call blocks until the connection is
     * established (no timeout).
     * <p>
     * If you want to use a client connection, use
     * {@link #establishConnection(ServerSocket, SocketAdapter, File, boolean)} instead.
     * <p>
     * @param serverSocket server socket to listen on
     * @param waitForStart if {@code true} wait for the debuggee to start
     * @return a debugging controller with established frontend connection
     * @throws IOException
     */
    public static DebuggingController establishConnection(ServerSocket serverSocket, boolean waitForStart) throws IOException {
        // With no debuggee host and port (null, -1), connectIfNecessary skips the
        // explicit-debuggee branch and falls back to the default debug port or the listen port of
        // the default configuration.
        DebuggingBackendConfiguration config = DebuggingBackendConfiguration
                .getDefault(serverSocket.getLocalPort()).setDebuggee(null, -1);
        return establishConnection(serverSocket, null, config, null, null, waitForStart);
    }

    /**
     * Waits for a debugging frontend to connect to the given backend port and
     * establishes a connection. The call blocks until the connection is
     * established (no timeout).
     * <p>
     * If {@code clientSocket} is non-null, the backend connects to the
     * debuggee through it.
     * <p>
     * @param serverSocket server socket to listen on
     * @param clientSocket client socket to connect to, or {@code null}
     * @param workspace the workspace folder of the debugging frontend, or {@code null}
     * @param waitForStart if {@code true} wait for the debuggee to start
     * @return a debugging controller with established frontend connection
     * @throws IOException
     */
    public static DebuggingController establishConnection(ServerSocket serverSocket, SocketAdapter clientSocket, File workspace, boolean waitForStart) throws IOException {
        DebuggingBackendConfiguration config = DebuggingBackendConfiguration
                .getDefault(serverSocket.getLocalPort()).setDebuggee(null, -1);
        return establishConnection(serverSocket, clientSocket, config, workspace, null, waitForStart);
    }

    /**
     * Waits for a debugging frontend to connect to the given backend port and
     * establishes a connection. The call blocks until the connection is
     * established (no timeout).
     * <p>
     * If {@code clientSocket} is non-null, the backend connects to the
     * debuggee through it.
     * <p>
     * @param serverSocket server socket to listen on
     * @param clientSocket client socket to connect to, or {@code null}
     * @param sessionSuffix suffix of this session, or {@code null}
     * @param waitForStart if {@code true} wait for the debuggee to start
     * @return a debugging controller with established frontend connection
     * @throws IOException
     */
    public static DebuggingController establishConnection(ServerSocket serverSocket, SocketAdapter clientSocket, String sessionSuffix, boolean waitForStart) throws IOException {
        DebuggingBackendConfiguration config = DebuggingBackendConfiguration
                .getDefault(serverSocket.getLocalPort()).setDebuggee(null, -1);
        return establishConnection(serverSocket, clientSocket, config, null, sessionSuffix, waitForStart);
    }

    /**
     * Performs the handshake with a debugging frontend on the given socket and
     * establishes a connection.
     * <p>
     * If you want to use a client connection, use
     * {@link #establishConnection(SocketAdapter, SocketAdapter, File, boolean)}
     * instead.
     * <p>
     * @param serverSocket socket to the debugging frontend
     * @param waitForStart if {@code true} wait for the debuggee to start
     * @return a debugging controller with established frontend connection
     * @throws IOException
     */
    public static DebuggingController establishConnection(SocketAdapter serverSocket, boolean waitForStart) throws IOException {
        // An adapter that is already open has no local listening port, hence -1 as the backend
        // port.
        DebuggingBackendConfiguration config = DebuggingBackendConfiguration
                .getDefault(-1).setDebuggee(null, -1);
        return establishConnection(serverSocket, null, config, null, null, waitForStart);
    }

    /**
     * Performs the handshake with a debugging frontend on the given socket and
     * establishes a connection.
     * <p>
     * @param serverSocket socket to the debugging frontend
     * @param clientSocket client socket to connect to, or {@code null}
     * @param workspace the workspace folder of the debugging frontend, or {@code null}
     * @param waitForStart if {@code true} wait for the debuggee to start
     * @return a debugging controller with established frontend connection
     * @throws IOException
     */
    public static DebuggingController establishConnection(SocketAdapter serverSocket, SocketAdapter clientSocket, File workspace, boolean waitForStart) throws IOException {
        DebuggingBackendConfiguration config = DebuggingBackendConfiguration
                .getDefault(-1).setDebuggee(null, -1);
        return establishConnection(serverSocket, clientSocket, config, workspace, null, waitForStart);
    }

    /**
     * Performs the handshake with a debugging frontend on the given socket and
     * establishes a connection.
     * <p>
     * @param serverSocket socket to the debugging frontend
     * @param clientSocket client socket to connect to, or {@code null}
     * @param sessionSuffix suffix of this session, or {@code null}
     * @param waitForStart if {@code true} wait for the debuggee to start
     * @return a debugging controller with established frontend connection
     * @throws IOException
     */
    public static DebuggingController establishConnection(SocketAdapter serverSocket, SocketAdapter clientSocket, String sessionSuffix, boolean waitForStart) throws IOException {
        DebuggingBackendConfiguration config = DebuggingBackendConfiguration
                .getDefault(-1).setDebuggee(null, -1);
        return establishConnection(serverSocket, clientSocket, config, null, sessionSuffix, waitForStart);
    }

    /**
     * Waits for a debugging frontend to connect to the given backend port and
     * establishes a connection. The call blocks until the connection is
     * established (no timeout).
     * <p>
     * If {@code clientSocket} is non-null, the backend connects to the
     * debuggee through it.
     * <p>
     * @param serverSocket server socket to listen on
     * @param clientSocket client socket to connect to, or {@code null}
     * @param config configuration for the session
     * @param workspace the workspace folder of the debugging frontend, or {@code null}
     * @param sessionSuffix suffix of this session, or {@code null}
     * @param waitForStart if {@code true} wait for the debuggee to start
     * @return a debugging controller with established frontend connection
     * @throws IOException
     */
    public static DebuggingController establishConnection(ServerSocket serverSocket, SocketAdapter clientSocket, DebuggingBackendConfiguration config, File workspace, String sessionSuffix, boolean waitForStart)
            throws IOException {

        if (config.isConsole()) {
            System.out.println("Waiting for connection on port " + config.getBackendPort()+ "...");
        }
        Socket socket = null;
        // performHandshake fills this in only when the peer sends SAPJVM_BACKEND. The one instance
        // is reused across accept attempts, and only a successful attempt hands it on.
        FrontendVersion version = new FrontendVersion();
        // Keeps accepting with no timeout until one peer completes the SAPJVM handshake. A peer
        // that sends JDWP-Handshake gets the reply, is closed, and the next accept follows. A peer
        // that sends anything else makes performHandshake throw, which closes both sockets and
        // ends this method with an IOException.
        while (true) {
            socket = serverSocket.accept();
            boolean isFrontend;
            try {
                isFrontend = performHandshake(SocketAdapterFactory.getForSocket(socket), version);
            } catch (IOException e) {
                socket.close();
                serverSocket.close();
                throw e;
            }
            if (isFrontend) {
                // Closing the server socket after the first good handshake means one call serves
                // exactly one frontend; the accepted socket stays open for the session.
                serverSocket.close();
                // The raw Socket goes in as the last argument so the console message can show the
                // frontend's remote address.
                return establishConnectionCommon(SocketAdapterFactory.getForSocket(socket), clientSocket, config, workspace,
                        sessionSuffix, waitForStart, version, socket);
            }
            // On invalid handshake, continue listening.
            socket.close();
        }
    }

    /**
     * Performs the handshake with a debugging frontend on the given socket and
     * establishes a connection.
     * <p>
     * If {@code clientSocket} is non-null, the backend connects to the
     * debuggee through it.
     * <p>
     * @param serverSocket socket to the debugging frontend
     * @param clientSocket client socket to connect to, or {@code null}
     * @param config configuration for the session
     * @param workspace the workspace folder of the debugging frontend, or {@code null}
     * @param sessionSuffix suffix of this session, or {@code null}
     * @param waitForStart if {@code true} wait for the debuggee to start
     * @return a debugging controller with established frontend connection
     * @throws IOException
     */
    private static DebuggingController establishConnection(SocketAdapter serverSocket, SocketAdapter clientSocket, DebuggingBackendConfiguration config, File workspace, String sessionSuffix, boolean waitForStart)
            throws IOException {

        if (config.isConsole()) {
            System.out.println("Waiting for connection on port " + config.getBackendPort()+ "...");
        }
        FrontendVersion version = new FrontendVersion();
        // Unlike the ServerSocket variant, nothing here retries. A JDWP-only peer gets the reply,
        // then the adapter is closed and an IOException is thrown.
        if(!performHandshake(serverSocket, version)) {
            serverSocket.close();
            throw new IOException("Error while performing debugging handshake");
        }
        // Passes null as the connection, so the console names the frontend as localhost.
        return establishConnectionCommon(serverSocket, clientSocket, config, workspace,
                sessionSuffix, waitForStart, version, null);
    }

    /**
     * Common implementation for the establish connection varieties.
     *
     * @param serverSocket A socket for communicating with the debugging frontend.
     * @param clientSocket Null or a client socket for the backend to connect to the debuggee.
     * @param config Configuration.
     * @param workspace Null or the workspace folder of the debugging frontend.
     * @param sessionSuffix Null or the session name.
     * @param waitForStart Whether to wait for an upcoming process.
     * @param frontendVersion The protocol version of the frontend for feature detection.
     * @param connection If a socket, its remote address is printed on the console as the frontend connection.
     * @return the started debugging controller
     * @throws IOException
     */
    private static DebuggingController establishConnectionCommon(SocketAdapter serverSocket, SocketAdapter clientSocket, DebuggingBackendConfiguration config, File workspace, String sessionSuffix, boolean waitForStart,
            FrontendVersion frontendVersion, Object connection) throws IOException {

        // sessionSuffix takes priority over workspace for both values. For example, a null suffix
        // and a workspace folder named proj give context as the File proj/backend.log and
        // sessionName as ": proj". With both null, context is null and sessionName is empty.
        Object context = sessionSuffix != null ? sessionSuffix
                : workspace == null ? null : new File(workspace, "backend.log");
        String sessionName = sessionSuffix != null ? sessionSuffix
                : workspace == null ? "" : ": " + workspace.getName();
        // log connection
        Trace.get("com.sap.jvm.debugging.controller.version", context).debug("Connection established: frontend version=%d.%d, backend version=%d.%d",
                frontendVersion.getMajorVersion(), frontendVersion.getMinorVersion(), MAJOR_BACKEND_VERSION, MINOR_BACKEND_VERSION);
        if(config.isConsole()) {
            String frontendConnection = null;
            // Only the accept path passes a Socket; the adapter path passes null and is reported
            // as localhost.
            if(connection instanceof Socket) {
                SocketAddress address = ((Socket) connection).getRemoteSocketAddress();
                // Prefers the numeric host address joined to the port by a colon. If the address
                // is not an InetSocketAddress or carries no InetAddress, it falls back to the
                // address's toString().
                if(address instanceof InetSocketAddress) {
                    InetSocketAddress inetAddr = (InetSocketAddress) address;
                    InetAddress addr = inetAddr.getAddress();
                    if(addr != null) {
                        frontendConnection = addr.getHostAddress() + ":" + inetAddr.getPort();
                    }
                }
                if(frontendConnection == null) {
                    frontendConnection = address.toString();
                }
            } else {
                frontendConnection = "localhost";
            }
            System.out.println("Debugging frontend connected from " + frontendConnection + ".");
        }
        // Handler and controller refer to each other. The handler is built first, the controller
        // receives it, and setController closes the loop before the handler is asked to connect to
        // a debuggee.
        PacketHandlerImpl handler = new PacketHandlerImpl(context, sessionName, waitForStart);
        DebuggingControllerImpl controller = new DebuggingControllerImpl(serverSocket.getInputStream(), serverSocket.getOutputStream(), handler, frontendVersion, config.getJournalFilePrefix(), workspace, sessionName, context);
        handler.setController(controller);

        // connect to debuggee if necessary
        connectIfNecessary(handler, clientSocket, config, waitForStart);

        // start controller threads
        controller.start();

        // By the time the controller is returned, the connect or listen request has been issued
        // and its threads are started. A RuntimeException from openDebugPort leaves before
        // controller.start() is reached.
        return controller;
    }

    /**
     * Reads exactly JDWP_HANDSHAKE.length() bytes, 14, which is also the length of SAPJVM_BACKEND,
     * so one buffer can be compared against either word. Returns true only for SAPJVM_BACKEND and
     * false for JDWP-Handshake after replying. Throws for any other bytes or if the stream ends
     * early.
     */
    private static boolean performHandshake(SocketAdapter server, FrontendVersion version) throws IOException {
        byte[] handshakeFromFrontend = new byte[JDWP_HANDSHAKE.length()];
        int offset = 0;
        int remaining = handshakeFromFrontend.length;
        // read may return fewer bytes than asked for, so this loops until the buffer is full; a
        // negative result means the stream ended before all 14 bytes arrived.
        while (remaining > 0) {
            int read = server.getInputStream().read(handshakeFromFrontend, offset, remaining);
            if(read < 0) {
                throw new IOException("Connection closed before end of handshake");
            }
            offset += read;
            remaining -= read;
        }

        boolean isSapJvmConnection = Arrays.equals(handshakeFromFrontend, getBytes(SAPJVM_BACKEND));

        if(!isSapJvmConnection && !Arrays.equals(handshakeFromFrontend, getBytes(JDWP_HANDSHAKE))) {
            throw new IOException("Received unexpected handshake: " + Arrays.toString(handshakeFromFrontend));

        }

        if(isSapJvmConnection) {
            // A SAPJVM frontend follows its magic word with its major and then minor version as
            // two big-endian ints.
            DataInputStream dataIn = new DataInputStream(server.getInputStream());
            version.setMajorVersion(dataIn.readInt());
            version.setMinorVersion(dataIn.readInt());
        }

        // answer by sending our own magic word and version
        DataOutputStream dataOut = new DataOutputStream(server.getOutputStream());
        // The reply always starts with SAPJVM_BACKEND, even to a JDWP peer; the backend version
        // ints follow only when the peer announced itself the same way.
        dataOut.write(getBytes(SAPJVM_BACKEND));
        if(isSapJvmConnection) {
            dataOut.writeInt(MAJOR_BACKEND_VERSION);
            dataOut.writeInt(MINOR_BACKEND_VERSION);
        }
        dataOut.flush();
        return isSapJvmConnection;
    }

    /**
     * Picks the debuggee in a fixed order: an explicit clientSocket, then a configured debuggee
     * port, then the default debug port, then the listen port. The default debug port counts only
     * if a target VM is named by PID or by system number plus VM id. Ports count as set only in
     * 1..65534, the listen port in 0..65534. For example, debuggee port -1, default debug port
     * 8000 and PID 4711 open port 8000 on that VM and then connect to localhost:8000.
     */
    private static void connectIfNecessary(PacketHandlerImpl handler, SocketAdapter clientSocket, DebuggingBackendConfiguration config, boolean waitForStart) {
        if(clientSocket != null) {
            handler.connect(clientSocket, waitForStart);
        } else {
            int debuggeePort = -1;
            String debuggeeHost = null;
            if(config.getDebuggeePort() > 0 && config.getDebuggeePort() < 65535) {
                // debuggee port specified at startup
                debuggeePort = config.getDebuggeePort();
                // A configured port with no host means a debuggee on this machine.
                debuggeeHost = config.getDebuggeeHost() == null ? "localhost" : config.getDebuggeeHost();
            } else if(config.getDefaultDebugPort() > 0 && config.getDefaultDebugPort() < 65535) {
                debuggeePort = config.getDefaultDebugPort();
                debuggeeHost = "localhost";

                // open the debug port of the JVM with the given PID or SAP-NR/JVM-ID
                if(config.getDebuggeePid() >= 0) {
                    openDebugPort(config.getDefaultDebugPort(), config.getDebuggeePid(), -1, -1);
                } else if(config.getDebuggeeSystemNumber() >= 0 && config.getDebuggeeSystemNumber() < 100 && config.getDebuggeeVmId() >= 0) {
                    openDebugPort(config.getDefaultDebugPort(), -1, config.getDebuggeeSystemNumber(), config.getDebuggeeVmId());
                } else {
                    // target JVM unknown, do not connect to a debuggee
                    debuggeePort = -1;
                }
            }
            // This is -1 when no port was configured or no VM was named, which leaves the listen
            // port as the last choice. If that is out of range too, the handler is told neither to
            // connect nor to listen.
            if(debuggeePort > 0) {
                handler.connect(debuggeeHost, debuggeePort, waitForStart);
            } else if(config.getListenPort() >= 0 && config.getListenPort() < 65535) {
                handler.listen(config.getListenPort(), waitForStart);
            }
        } 
    }

    /**
     * Finds the target VM by PID or, when processId is negative, by VM index within the given
     * system number, and throws if there is no such VM. It then has the VM start debugging on the
     * given port without suspending it, and blocks until the VM reports that it is waiting for a
     * debugger.
     */
    private static void openDebugPort(int port, int processId, int sysNr, int vmId) {
        Vm vm = null;
        if(processId < 0) {
            Vm[] vms = Cluster.getVms(sysNr);
            for (Vm candidate : vms) {
                if(vmId == candidate.getVmIndex()) {
                    vm = candidate;
                    break;
                }
            }
            if(vm == null) {
                throw new RuntimeException("JVM with id " + vmId + " not found in SAP system " + sysNr);
            }
        } else {
            vm = Cluster.getVm(processId);
        }
        try {
            vm.setDefaultDebugPortRange(new PortRange(port));
            vm.startDebug(SuspendPolicy.SUSPEND_NONE);
            // Polls every 100 ms with no timeout. An interrupt is ignored and polling goes on, so
            // the method returns only once the state is STATE_WAIT_FOR_DEBUGGER.
            while(true) {
                DebugState debugState = vm.getDebugInfo().getDebugState();
                if(debugState == DebugState.STATE_WAIT_FOR_DEBUGGER) {
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        } catch (InvalidVmException e) {
            // InvalidVmException is wrapped in an unchecked exception, so it passes through
            // connectIfNecessary and establishConnectionCommon, neither of which catches it.
            throw new RuntimeException("Opening the debugging port failed", e);
        }
    }

    // converts each character to a single byte (low 8 bits)
    private static byte[] getBytes(String string) {
        byte[] result = new byte[string.length()];
        for (int i = 0; i < result.length; i++) {
            // Unlike String.getBytes(), this does not depend on the platform default charset, so
            // the magic words are always sent and compared as the same bytes.
            result[i] = (byte) string.charAt(i);
        }
        return result;
    }

}
