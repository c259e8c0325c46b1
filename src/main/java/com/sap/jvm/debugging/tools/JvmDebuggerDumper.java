/*
 * Prints the debugging packets stored in history files named on the command line. Each file is
 * read by a PacketFileReader. Files are treated as zip-encoded unless an earlier "-nozip" argument
 * switched to plain buffered stream reading.
 */
package com.sap.jvm.debugging.tools;

import com.sap.jvm.debugging.controller.io.PacketFileReader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class JvmDebuggerDumper {

    public static void main(String[] args) throws IOException {
        // Help is shown only when there are no arguments or when the first argument is a help
        // flag.
        if (args.length < 1 || "-?".equals(args[0]) || "--?".equals(args[0]) || "-h".equals(args[0]) || "--help".equals(args[0])) {
        	System.out.println("Dumps all debugging packets of the given debugging history file.");
            System.out.println();
            System.out.println("Syntax: jvmdebugger-dumper [<options> ...] <debugging-history-file>");
            System.out.println();
            System.out.println("The following options are supported: ");
            System.out.println("-?, --?");
            System.out.println("            Print usage information (this message).");
            System.out.println("-h, --help");
            System.out.println("            Print usage information (this message).");
            return;
        }
        // Arguments are handled in order, so "-nozip" affects only the files listed after it.
        boolean useZipEncoding = true;
        for (final String file : args) {
        	if ("-nozip".equals(file)) {
        		useZipEncoding = false;
        	} else {
        		if (useZipEncoding) {
        			// Given a file name, the reader opens the file itself. The plain path below
        			// instead hands it a buffered stream.
        			final PacketFileReader reader = new PacketFileReader(file, null);
        			reader.run();
        		} else {
        			final PacketFileReader reader = new PacketFileReader(new BufferedInputStream(new FileInputStream(file)), null);
        			reader.run();
        		}
        	}
        }
    }

}
