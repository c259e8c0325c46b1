/*
 * The kinds of breakpoint specification. Together with the name, the kind identifies a breakpoint
 * in the breakpoint list.
 */
package com.sap.jvm.debugging.presentation;

/**
 * The kind of a breakpoint specification.
 */
public enum BreakpointType {
  ABSOLUTE_METHOD_LINE,
  METHOD_BYTE_CODE_INDEX,
  METHOD_ENTRY,
  METHOD_EXIT,
  RELATIVE_METHOD_LINE,
  TYPE_LINE,
  WATCH_POINT
}
