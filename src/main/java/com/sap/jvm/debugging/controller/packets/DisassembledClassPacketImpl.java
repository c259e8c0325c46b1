/*
 * Carries the disassembly and the decompiled code of a class with their annotations: keys
 * "method:bci" (the method as the printer's context, e.g. "a.b.C.run(int):void") mapped to line
 * indexes from 0. On the wire: UTF class name, both texts as counted UTF lines, both maps as
 * counted UTF keys with int lines. Equality goes by the payload. The backend never receives it.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class DisassembledClassPacketImpl implements DisassembledClassPacket {
    private final String className;
    /** The disassembly and the decompiled code. */
    private final String[][] texts;
    /** Their annotations, sorted, so that equal packets write equal bytes. */
    private final List<Map<String, Integer>> lines;

    public static DisassembledClassPacketImpl read(final DataInputStream in) throws IOException {
        final String className = in.readUTF();
        final String[][] texts = new String[2][];
        final List<Map<String, Integer>> lines = List.of(new TreeMap<>(), new TreeMap<>());
        for (int t = 0; t < 2; t++) {
            texts[t] = new String[DebuggingTag.readCount(in)];
            for (int i = 0; i < texts[t].length; i++) {
                texts[t][i] = in.readUTF();
            }
        }
        for (final Map<String, Integer> map : lines) {
            for (int i = DebuggingTag.readCount(in); i > 0; i--) {
                map.put(in.readUTF(), in.readInt());
            }
        }
        return new DisassembledClassPacketImpl(className, texts[0], texts[1], lines.get(0), lines.get(1));
    }

    public DisassembledClassPacketImpl(final String className, final String[] disassembly,
            final String[] decompiledCode, final Map<String, Integer> disassemblyLines,
            final Map<String, Integer> decompiledLines) {
        this.className = className;
        this.texts = new String[][] {disassembly.clone(), decompiledCode.clone()};
        this.lines = List.of(new TreeMap<>(disassemblyLines), new TreeMap<>(decompiledLines));
    }

    public void dispatch(final PacketHandler h) {
    }

    public DebuggingTag getType() {
        return DebuggingTag.DISASSEMBLED_CLASS_TAG;
    }

    public void write(final DataOutputStream out) throws IOException {
        out.writeUTF(this.className);
        for (final String[] text : this.texts) {
            out.writeInt(text.length);
            for (final String line : text) {
                out.writeUTF(line);
            }
        }
        for (final Map<String, Integer> map : this.lines) {
            out.writeInt(map.size());
            for (final Map.Entry<String, Integer> entry : map.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeInt(entry.getValue());
            }
        }
    }

    public void print(final PrintStream ps) {
        ps.println(getType() + " " + this.className);
        for (final String[] text : this.texts) {
            for (final String line : text) {
                ps.println("    | " + line);
            }
        }
    }

    public String getClassName() {
        return this.className;
    }

    public String[] getDisassembly() {
        return this.texts[0].clone();
    }

    public String[] getDecompiledCode() {
        return this.texts[1].clone();
    }

    public int getLineOfDisassemblyBci(final String method, final int bci) {
        return this.lines.get(0).getOrDefault(method + ":" + bci, -1);
    }

    public int getLineOfDecompiledCode(final String method, final int bci) {
        return this.lines.get(1).getOrDefault(method + ":" + bci, -1);
    }

    public MethodByteCodeIndex getDisassemblyMethodByteCodeIndexOfLine(final int line) {
        return first(this.lines.get(0), line);
    }

    public MethodByteCodeIndex getDecompiledCodeMethodByteCodeIndexOfLine(final int line) {
        return first(this.lines.get(1), line);
    }

    /**
     * @return the instruction with the lowest bci on the line, or null
     */
    private static MethodByteCodeIndex first(final Map<String, Integer> lines, final int line) {
        MethodByteCodeIndex result = null;
        for (final Map.Entry<String, Integer> entry : lines.entrySet()) {
            // the bci follows the last ':' (the method's text has one before its return type)
            final int colon = entry.getKey().lastIndexOf(':');
            final int bci = Integer.parseInt(entry.getKey().substring(colon + 1));
            if (entry.getValue() == line && (result == null || bci < result.getBci())) {
                result = new MethodByteCodeIndex(entry.getKey().substring(0, colon), bci);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(DebuggingTag.payload(this));
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof DisassembledClassPacketImpl && Arrays.equals(DebuggingTag.payload(this), DebuggingTag.payload((DisassembledClassPacketImpl) o));
    }
}
