/*
 * The backend's answer to a disassembly request: the disassembly and the decompiled code of one
 * class as lines of text, with mappings between lines and method bytecode indices in both
 * directions.
 */
package com.sap.jvm.debugging.controller.packets;

/**
 * Disassembled and decompiled code of a class.
 */
public interface DisassembledClassPacket extends DebuggingPacket {

    /**
     * @return the name of the class
     */
    String getClassName();

    /**
     * @return the lines of the disassembly
     */
    String[] getDisassembly();

    /**
     * @return the lines of the decompiled code
     */
    String[] getDecompiledCode();

    /**
     * @return the disassembly line of the instruction at the bci of the method, or -1 if unknown
     */
    int getLineOfDisassemblyBci(String method, int bci);

    /**
     * @return the decompiled code line holding the instruction at the bci of the method, or -1 if
     *         unknown
     */
    int getLineOfDecompiledCode(String method, int bci);

    /**
     * @return method and bci of the instruction on the disassembly line, or <code>null</code>
     */
    MethodByteCodeIndex getDisassemblyMethodByteCodeIndexOfLine(int line);

    /**
     * @return method and bci of the first instruction on the decompiled code line, or
     *         <code>null</code>
     */
    MethodByteCodeIndex getDecompiledCodeMethodByteCodeIndexOfLine(int line);

    /**
     * A method and a bytecode index within it.
     */
    final class MethodByteCodeIndex {
        private final String method;
        private final int bci;

        public MethodByteCodeIndex(final String method, final int bci) {
            this.method = method;
            this.bci = bci;
        }

        public String getMethod() {
            return this.method;
        }

        public int getBci() {
            return this.bci;
        }
    }
}
