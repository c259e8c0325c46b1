/*
 * Stands in for the JDK's com.sun.jdi.StackFrame (module jdk.jdi): same name and signatures,
 * holding the members the debugger uses. VirtualMachineFactory hands every call on to the JDK
 * type.
 */
package com.sap.jvm.jdi;

import java.util.List;
import java.util.Map;

public interface StackFrame extends Mirror, Locatable {
    ObjectReference thisObject();

    List<LocalVariable> visibleVariables() throws AbsentInformationException;

    LocalVariable visibleVariableByName(String name) throws AbsentInformationException;

    Value getValue(LocalVariable variable);

    Map<LocalVariable, Value> getValues(List<? extends LocalVariable> variables);

    void setValue(LocalVariable variable, Value value) throws InvalidTypeException, ClassNotLoadedException;
}
