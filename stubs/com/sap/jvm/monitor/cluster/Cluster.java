/*
 * Stands in for the VM monitor's cluster view: finds Java processes on this host. getVms lists the
 * local processes whose command is a java executable, numbered by their position in that list; the
 * system number names no further grouping here and is not used.
 */
package com.sap.jvm.monitor.cluster;

import com.sap.jvm.monitor.vm.Vm;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Cluster {
    private Cluster() {
    }

    public static Vm[] getVms(int sysNr) {
        List<Vm> vms = new ArrayList<>();
        ProcessHandle.allProcesses()
                .filter(p -> p.info().command().map(Cluster::isJava).orElse(Boolean.FALSE))
                .forEach(p -> vms.add(new Vm(p.pid(), vms.size())));
        return vms.toArray(new Vm[0]);
    }

    /** The VM of the given process; its methods throw InvalidVmException if there is no such process. */
    public static Vm getVm(int processId) {
        return new Vm(processId, -1);
    }

    private static boolean isJava(String command) {
        Path name = Path.of(command).getFileName();
        return name != null && name.toString().matches("javaw?(\\.exe)?");
    }
}
