/*
 * Removes the detail formatters of the named classes.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Removes detail formatters.
 */
public interface RemoveDetailFormattersPacket extends DebuggingPacket {

    /**
     * @return the number of classes
     */
    int getNumberOfFormatters();

    /**
     * @return the class name at the index
     */
    String getClassName(int index);
}
