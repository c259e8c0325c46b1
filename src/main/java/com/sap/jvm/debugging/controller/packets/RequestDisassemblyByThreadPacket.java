/*
 * Asks the backend for the disassembly and decompiled code of the class whose method runs in a
 * given frame of a thread.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Requests the disassembled class of a stack frame.
 */
public interface RequestDisassemblyByThreadPacket extends DebuggingPacket {

    /**
     * @return the thread identifier
     */
    long getThreadId();

    /**
     * @return the stack frame index
     */
    int getFrameIndex();

    /**
     * @return whether the answer holds the disassembly
     */
    boolean includeDisassembly();

    /**
     * @return whether the answer holds the decompiled code
     */
    boolean includeDecompiledCode();
}
