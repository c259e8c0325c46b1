/*
 * Stands in for the JDK's com.sun.jdi.request.EventRequest (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi.request;

import com.sap.jvm.jdi.Mirror;

public interface EventRequest extends Mirror {
    int SUSPEND_NONE = 0;

    int SUSPEND_EVENT_THREAD = 1;

    int SUSPEND_ALL = 2;

    void enable();

    void disable();

    void addCountFilter(int count);

    void setSuspendPolicy(int policy);

    void putProperty(Object key, Object value);

    Object getProperty(Object key);
}
