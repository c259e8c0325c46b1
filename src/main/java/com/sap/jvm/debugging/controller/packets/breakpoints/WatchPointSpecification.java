/*
 * Specifies a watchpoint on a field, named className.fieldName, reporting field access, field
 * modification or both. The setters return a modified copy.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A watchpoint on a field.
 */
public interface WatchPointSpecification extends BreakpointSpecification {

    /**
     * @return whether reading the field is reported
     */
    boolean isNotifyOnAccess();

    /**
     * @return a copy of this specification with the given access notification
     */
    WatchPointSpecification setNotifyOnAccess(boolean notifyOnAccess);

    /**
     * @return whether writing the field is reported
     */
    boolean isNotifyOnModification();

    /**
     * @return a copy of this specification with the given modification notification
     */
    WatchPointSpecification setNotifyOnModification(boolean notifyOnModification);

    /**
     * @return the class part of the name
     */
    String getClassName();

    /**
     * @return the field part of the name
     */
    String getFieldName();
}
