/*
 * Stands in for the JDK's com.sun.jdi.ClassLoaderReference (module jdk.jdi): same name and
 * signatures, holding the members the debugger uses. VirtualMachineFactory hands every call on to
 * the JDK type.
 */
package com.sap.jvm.jdi;

import java.util.List;

public interface ClassLoaderReference extends ObjectReference {
    List<ReferenceType> definedClasses();

    List<ReferenceType> visibleClasses();
}
