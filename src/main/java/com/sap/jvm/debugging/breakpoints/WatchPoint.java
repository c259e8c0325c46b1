/*
 * A breakpoint that stops when a field of a class is read, written, or both.
 */
package com.sap.jvm.debugging.breakpoints;

public interface WatchPoint extends Breakpoint {

    String getClassName();

    String getFieldName();

    boolean isAccess();

    boolean isModification();

}
