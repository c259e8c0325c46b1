/*
 * Stands in for the VM monitor's debug port range; here a range of one port.
 */
package com.sap.jvm.monitor.vm;

public class PortRange {
    private final int port;

    public PortRange(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }
}
