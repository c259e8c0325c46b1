/*
 * Stands in for the VM monitor's handle on one local JVM process. OpenJDK cannot open a debug port
 * in a running VM, so startDebug only records the port set by setDefaultDebugPortRange and the debug
 * info then reports STATE_WAIT_FOR_DEBUGGER: the target must have been started with
 * -agentlib:jdwp=transport=dt_socket,server=y,address=<that port>.
 */
package com.sap.jvm.monitor.vm;

public class Vm {
    private final long processId;
    private final int vmIndex;
    private PortRange portRange;
    private int debugPort = -1;

    public Vm(long processId, int vmIndex) {
        this.processId = processId;
        this.vmIndex = vmIndex;
    }

    public long getProcessId() {
        return processId;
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
        if (portRange == null) {
            throw new InvalidVmException("No debug port set for the VM with process id " + processId);
        }
        this.debugPort = portRange.getPort();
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

    @Override
    public String toString() {
        return "VM " + vmIndex + " (process " + processId + ")";
    }
}
