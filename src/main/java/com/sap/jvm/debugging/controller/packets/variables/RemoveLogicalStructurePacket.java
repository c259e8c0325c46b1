/*
 * Removes the logical structure definitions of the named classes.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Removes logical structures.
 */
public interface RemoveLogicalStructurePacket extends DebuggingPacket {

    /**
     * @return the number of classes
     */
    int getNumberOfLogicalStructures();

    /**
     * @return the class name at the index
     */
    String getClassName(int index);
}
