/*
 * Filter settings shared by the variable trees. A true flag turns off the filtering of that kind
 * of variable, so it is shown.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Settings for filtering variables.
 */
public interface VariableFilterPacket extends DebuggingPacket {

    /**
     * @return whether static fields are shown
     */
    boolean showStatics();

    /**
     * @return whether constants (static final fields) are shown
     */
    boolean showConstants();

    /**
     * @return whether synthetic variables are shown
     */
    boolean showSyntheticVariables();

    /**
     * @return whether logical structures are shown in place of fields
     */
    boolean showLogicalStructures();
}
