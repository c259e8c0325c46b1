/*
 * Asks the backend for the disassembly and decompiled code of a class given by name.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests a disassembled class by name.
 */
public interface RequestDisassemblyByNamePacket extends DebuggingPacket {

    /**
     * @return the class name
     */
    String getClassName();

    /**
     * @return the id of the class object, 0 if unknown
     */
    long getClassObjectId();

    /**
     * @return whether the answer holds the disassembly
     */
    boolean includeDisassembly();

    /**
     * @return whether the answer holds the decompiled code
     */
    boolean includeDecompiledCode();
}
