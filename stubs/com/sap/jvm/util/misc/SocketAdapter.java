/*
 * Stands in for the utility library's socket adapter: the two streams of an open connection and a
 * way to close it, whatever carries the connection.
 */
package com.sap.jvm.util.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketAdapter {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void close() throws IOException;
}
