/*
 * Prints the packets of a journal file: each record is a direction byte followed by one frame
 * (tag, payload length, payload), and each packet is printed with its print method. Given a file
 * name, the file is read GZIP-compressed; given a stream, it is read as it is.
 */
package com.sap.jvm.debugging.controller.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;

public class PacketFileReader implements Runnable {
    private final InputStream in;
    private final PrintStream out;

    /**
     * Reads a GZIP-compressed journal file.
     *
     * @param out where to print, or {@code null} for System.out
     */
    public PacketFileReader(String fileName, PrintStream out) throws IOException {
        this(new GZIPInputStream(new FileInputStream(fileName)), out);
    }

    /**
     * Reads a journal from a plain stream.
     *
     * @param out where to print, or {@code null} for System.out
     */
    public PacketFileReader(InputStream in, PrintStream out) {
        this.in = in;
        this.out = out == null ? System.out : out;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("The backend daemon");
    }
}
