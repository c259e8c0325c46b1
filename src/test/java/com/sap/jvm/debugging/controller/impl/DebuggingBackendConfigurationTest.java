/*
 * The daemon's options: good values reach the getters, help and wrong or missing values print
 * the usage text and give null.
 */
package com.sap.jvm.debugging.controller.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * create returns null and prints the usage text for any argument set it rejects.
 */
class DebuggingBackendConfigurationTest {

    @Test
    void readsTheOptions() {
        DebuggingBackendConfiguration config = DebuggingBackendConfiguration.create(new String[] { "-port", "7000",
                "-debuggee", "127.0.0.1:8000", "-journal", "journals/session", "-listen", "0" });
        assertEquals(7000, config.getBackendPort());
        assertEquals("127.0.0.1", config.getDebuggeeHost());
        assertEquals(8000, config.getDebuggeePort());
        assertEquals("journals/session", config.getJournalFilePrefix());
        assertEquals(0, config.getListenPort());
        // When no -pid is given, the getter returns -1.
        assertEquals(-1, config.getDebuggeePid());
        assertTrue(config.isConsole());
        // When -debuggee gives only a port, no host is set and getDebuggeeHost returns null.
        config = DebuggingBackendConfiguration.create(new String[] { "-port", "7000", "-debuggee", "8000",
                "-sysnr", "3", "-vmid", "1", "-debugport", "8001" });
        assertNull(config.getDebuggeeHost());
        assertEquals(3, config.getDebuggeeSystemNumber());
        assertEquals(1, config.getDebuggeeVmId());
        assertEquals(8001, config.getDefaultDebugPort());
    }

    @Test
    void helpAndWrongValuesPrintUsage() {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out is redirected to capture the usage text, and the finally block restores it.
        System.setOut(new PrintStream(bytes, true));
        try {
            // The cases cover help flags, a non-numeric value, a missing value, port 65535, an
            // empty port after "host:", sysnr 100, a missing -port and an unknown option.
            for (String[] args : new String[][] { { "-h" }, { "-port", "7000", "-?" }, { "--help" }, { "-port", "x" },
                    { "-port" }, { "-port", "65535" }, { "-port", "7000", "-debuggee", "host:" },
                    { "-port", "7000", "-sysnr", "100" }, { "-debuggee", "8000" }, { "-port", "7000", "-verbose", "1" } }) {
                // Only the output written after this offset is checked, so each case must print
                // the usage text itself.
                int before = bytes.size();
                assertNull(DebuggingBackendConfiguration.create(args), String.join(" ", args));
                assertTrue(bytes.toString().substring(before).contains("-debuggee [<host>:]<port>"));
            }
        } finally {
            System.setOut(old);
        }
        assertTrue(bytes.toString().contains("Invalid value of -port: x"));
    }
}
