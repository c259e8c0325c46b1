/*
 * Asks the backend to redefine classes in the debuggee with new class file bytes.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests the replacement of classes, each given by name and class file bytes.
 */
public interface HotCodeReplacementPacket extends DebuggingPacket {

    /**
     * @return the number of classes to replace
     */
    int getNumberOfReplacements();

    /**
     * @return the name of the class at the index
     */
    String getName(int index);

    /**
     * @return a copy of the class file bytes at the index
     */
    byte[] getBytes(int index);
}
