/*
 * Stands in for the utility library's socket adapter factory: makes a SocketAdapter over a
 * connected java.net.Socket.
 */
package com.sap.jvm.util.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketAdapterFactory {
    private SocketAdapterFactory() {
    }

    public static SocketAdapter getForSocket(final Socket socket) {
        return new SocketAdapter() {
            @Override
            public InputStream getInputStream() throws IOException {
                return socket.getInputStream();
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return socket.getOutputStream();
            }

            @Override
            public void close() throws IOException {
                socket.close();
            }

            @Override
            public String toString() {
                return socket.toString();
            }
        };
    }
}
