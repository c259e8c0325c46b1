/*
 * Prints the packets of a journal file: each record is a direction byte followed by one frame
 * (tag, payload length, payload), and each packet is printed with its print method. Given a file
 * name, the file is read GZIP-compressed; given a stream, it is read as it is.
 */
package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;

public class PacketFileReader implements Runnable {
    /**
     * Direction byte of a packet the frontend sent.
     */
    public static final int FROM_FRONTEND = 0;

    /**
     * Direction byte of a packet sent to the frontend.
     */
    public static final int TO_FRONTEND = 1;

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
        try (DataInputStream data = new DataInputStream(in)) {
            for (int direction; (direction = data.read()) >= 0;) {
                DebuggingPacket packet = DebuggingTag.readPacket(data);
                if (packet == null) {
                    throw new EOFException("Journal ends after a direction byte");
                }
                out.println(direction == FROM_FRONTEND ? "Frontend -> backend:" : "Backend -> frontend:");
                packet.print(out);
            }
        } catch (IOException e) {
            out.println("Error reading the journal: " + e);
        }
    }
}
