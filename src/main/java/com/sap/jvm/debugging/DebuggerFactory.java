/*
 * Static entry points that turn a choice of connection into a Debugger. A caller can connect to a
 * debuggee that is listening on a host and port, hand over a SocketAdapter that is already open,
 * or listen on a port until the debuggee connects. Each method passes its arguments unchanged to
 * the matching DebuggerImpl.create overload. The connection work, the thread that calls the
 * ThreadStateListener, and the waitForStart handling all happen there, and the class keeps no
 * state and makes no checks of its own.
 */
package com.sap.jvm.debugging;

import com.sap.jvm.debugging.impl.DebuggerImpl;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;

public class DebuggerFactory {

    /**
     * Creates a debugging connection to a JVM that listens on {@code host:port}
     * (e.g. {@code java -Xrunjdwp:transport=dt_socket,server=y,address=8000}).
     * 
     * @param host
     *            the host to connect to, e.g. {@code localhost}
     * @param port
     *            the port to connect to, e.g. {@code 7654}
     * @param listener
     *            will receive call-backs from the backend thread as soon as a
     *            packet is received
     * @param context
     *            an arbitrary context object
     * @param sessionSuffix
     *            suffix of this session, or {@code null}
     * @param waitForStart
     *            if {@code true}, wait for the debuggee to start
     * @return a debugging connection that can be used to send commands to and
     *         receive events from the debuggee
     * @throws IOException
     *             if the connection to the debuggee could not be established
     */
    public static Debugger connect(String host, int port, ThreadStateListener listener, Object context,
            String sessionSuffix, boolean waitForStart)
            throws IOException {
        // Host and port are passed on as given with no validation here, so any IOException comes
        // from DebuggerImpl.create.
        return DebuggerImpl.create(host, port, listener, context, sessionSuffix, waitForStart);
    }

    /**
     * Creates a debugging connection to a JVM that listens at the given socket.
     * 
     * @param socket
     *            the socket to connect to
     * @param listener
     *            will receive call-backs from the backend thread as soon as a
     *            packet is received
     * @param context
     *            an arbitrary context object
     * @param sessionSuffix
     *            suffix of this session, or {@code null}
     * @param waitForStart
     *            if {@code true}, wait for the debuggee to start
     * @return a debugging connection that can be used to send commands to and
     *         receive events from the debuggee
     * @throws IOException
     *             if the connection to the debuggee could not be established
     */
    public static Debugger connect(SocketAdapter socket, ThreadStateListener listener, Object context,
            String sessionSuffix, boolean waitForStart) throws IOException {
        // The socket is passed on as it is, so the code that opened it decides the transport and
        // any timeouts.
        return DebuggerImpl.create(socket, listener, context, sessionSuffix, waitForStart);
    }

    /**
     * Waits for a debuggee to connect at {@code port}.
     * 
     * @param port
     *            the port to listen at
     * @param listener
     *            will receive call-backs from the backend thread as soon as a
     *            packet is received
     * @param context
     *            an arbitrary context object
     * @param sessionSuffix
     *            suffix of this session, or {@code null}
     * @param waitForStart
     *            if {@code true}, wait for the debuggee to start
     * @return a debugging connection that can be used to send commands to and
     *         receive events from the debuggee
     * @throws IOException
     *             if the connection to the debuggee could not be established
     */
    public static Debugger listen(int port, ThreadStateListener listener, Object context, String sessionSuffix,
            boolean waitForStart) throws IOException {
        // Differs from connect only in its argument list; the parameter types (int alone, String
        // with int, or SocketAdapter) select which create overload runs.
        return DebuggerImpl.create(port, listener, context, sessionSuffix, waitForStart);
    }

}
