/*
 * Maps a backend breakpoint back to the name and type of the specification it was made from.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.breakpoints.Breakpoint;

public interface BreakpointNameService {

  /**
   * @param breakpoint a backend breakpoint
   * @return its name and type, or null if no specification maps to it
   */
  BreakpointNameWithType getName(Breakpoint breakpoint);

}
