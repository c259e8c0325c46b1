/*
 * Stands in for the VM monitor's handle on one local JVM process. OpenJDK cannot open a debug port
 * in a running VM, so startDebug only records the port set by setDefaultDebugPortRange (without one,
 * the port of the process's own -agentlib:jdwp argument) and the debug info then reports
 * STATE_WAIT_FOR_DEBUGGER: the target must have been started with
 * -agentlib:jdwp=transport=dt_socket,server=y,address=<that port>.
 */
package com.sap.jvm.monitor.vm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Vm {
    private static final Pattern JDWP_PORT = Pattern.compile("-(agentlib:jdwp=|Xrunjdwp:).*server=y.*");
    private static final Pattern ADDRESS = Pattern.compile("address=([^,]*:)?(\\d+)");
    private final long processId;
    private final int vmIndex;
    private PortRange portRange;
    private int debugPort = -1;

    public Vm(long processId, int vmIndex) {
        this.processId = processId;
        this.vmIndex = vmIndex;
    }

    /** Position of this VM in Cluster.getVms, -1 for a VM found by process id. */
    public int getVmIndex() {
        return vmIndex;
    }

    public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException {
        checkAlive();
        this.portRange = range;
    }

    public void startDebug(SuspendPolicy policy) throws InvalidVmException {
        checkAlive();
        this.debugPort = portRange != null ? portRange.getPort() : agentPort();
    }

    private int agentPort() throws InvalidVmException {
        String[] args = ProcessHandle.of(processId).flatMap(p -> p.info().arguments()).orElse(new String[0]);
        for (String arg : args) {
            Matcher address = ADDRESS.matcher(arg);
            if (JDWP_PORT.matcher(arg).matches() && address.find()) {
                return Integer.parseInt(address.group(2));
            }
        }
        throw new InvalidVmException("The process with id " + processId
                + " was not started with -agentlib:jdwp=transport=dt_socket,server=y,address=<port>");
    }

    public DebugInfo getDebugInfo() throws InvalidVmException {
        checkAlive();
        return new DebugInfo(debugPort < 0 ? DebugState.STATE_NOT_DEBUGGING : DebugState.STATE_WAIT_FOR_DEBUGGER,
                debugPort);
    }

    private void checkAlive() throws InvalidVmException {
        if (!ProcessHandle.of(processId).map(ProcessHandle::isAlive).orElse(Boolean.FALSE)) {
            throw new InvalidVmException("No running process with id " + processId);
        }
    }
}
