/*
 * Declares what a debugging connection offers its client. It covers the life cycle of the session
 * and of the debuggee VM, creating each kind of breakpoint and watchpoint, redefining classes, and
 * text views of classes. Each view is returned as an AnnotatedPrintStream. A view is chosen either
 * by a ClassHandle or by a class filter plus a numeric internal id, and createStream makes a
 * titled stream for the same id scheme.
 */
package com.sap.jvm.debugging;

import com.sap.jvm.debugging.breakpoints.ExceptionBreakpoint;
import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodBciBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodEntryBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodExitBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.TypeLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.WatchPoint;
import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.types.ClassHandle;

import java.util.Map;

public interface Debugger {

    void start();

    void disconnect();

    void resumeAll();

    void suspendAll();

    void exitVm(int status);

    MethodEntryBreakpoint createMethodEntryBreakpoint(String name);

    MethodExitBreakpoint createMethodExitBreakpoint(String name);

    /**
     * The onEntry flag separates this from createLineBreakpoint, which takes a class name and a
     * description instead of a method name.
     */
    MethodLineBreakpoint createMethodLineBreakpoint(String name, int line, boolean onEntry);

    MethodBciBreakpoint createMethodBciBreakpoint(String name, int bci);

    ExceptionBreakpoint createExceptionBreakpoint(String exception, boolean caught, boolean uncaught,
            boolean suspendNone);

    WatchPoint createWatchPoint(String className, String fieldName, boolean onAccess, boolean onModification);

    LineBreakpoint createLineBreakpoint(String className, int line, String description);

    TypeLineBreakpoint createTypeLineBreakpoint(int line, String className);

    void setSkipAllBreakpoints(boolean skip);

    String redefineClasses(Map<String, byte[]> classesToRedefine);

    AnnotatedPrintStream getDisassembly(ClassHandle clazz);

    AnnotatedPrintStream getDisassembly(String classFilter, long internalId);

    AnnotatedPrintStream getDecompiledCode(ClassHandle clazz);

    AnnotatedPrintStream getDecompiledCode(String classFilter, long internalId);

    AnnotatedPrintStream createStream(String title, long internalId);

    /**
     * Takes whether return values are shown as variables, three switches that leave out return
     * values stored in a local variable, used as a parameter or used as a receiver, and the regexps
     * of the methods whose return values are left out.
     */
    void setReturnValuesAsVariables(boolean includeReturnValuesAsVariables, boolean ignoreReturnValuesStoredInLocalVars,
            boolean ignoreReturnValuesUsedAsParameter, boolean ignoreReturnValuesUsedAsReceiver, String[] regexpsForMethodsToIgnore);

}
