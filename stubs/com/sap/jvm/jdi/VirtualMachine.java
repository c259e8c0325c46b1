/*
 * Stands in for the JDK's com.sun.jdi.VirtualMachine (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses, plus the extensions marked below. VirtualMachineFactory
 * hands every call on to the JDK type.
 */
package com.sap.jvm.jdi;

import com.sap.jvm.jdi.event.EventQueue;
import com.sap.jvm.jdi.request.EventRequestManager;

import java.util.List;
import java.util.Map;

public interface VirtualMachine extends Mirror {
    List<ReferenceType> classesByName(String className);

    List<ReferenceType> allClasses();

    void redefineClasses(Map<? extends ReferenceType, byte[]> classToBytes);

    List<ThreadReference> allThreads();

    void suspend();

    void resume();

    EventQueue eventQueue();

    EventRequestManager eventRequestManager();

    BooleanValue mirrorOf(boolean value);

    ByteValue mirrorOf(byte value);

    CharValue mirrorOf(char value);

    ShortValue mirrorOf(short value);

    IntegerValue mirrorOf(int value);

    LongValue mirrorOf(long value);

    FloatValue mirrorOf(float value);

    DoubleValue mirrorOf(double value);

    StringReference mirrorOf(String value);

    VoidValue mirrorOfVoid();

    void dispose();

    void exit(int exitCode);

    /** Extension: the context given when this VM was made, for tracing. */
    Object getTraceContext();
}
