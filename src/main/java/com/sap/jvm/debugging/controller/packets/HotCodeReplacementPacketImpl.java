/*
 * Carries a batch of class names with their class file bytes as one packet. On the wire it is an
 * int count and then, for each entry, the name as modified UTF-8, an int byte length and that many
 * raw bytes. write emits this layout and the private stream constructor parses it back, rejecting
 * negative counts and lengths. The two arrays are parallel, so index i of names belongs to index i
 * of classData. Byte arrays are copied when taken from a map and again when returned by getBytes,
 * so callers cannot change the stored class data.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link HotCodeReplacementPacket} interface.
 *
 */
public final class HotCodeReplacementPacketImpl implements HotCodeReplacementPacket {
    /**
     * The class names to replace.
     */
    private final String[] names;

    /**
     * The class file bytes to replace.
     */
    private final byte[][] classData;

    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs
     */
    public static HotCodeReplacementPacketImpl read(final DataInputStream in) throws IOException {
        return new HotCodeReplacementPacketImpl(in);
    }

    /**
     * Construct a new instance from a data stream.
     *
     * @param in  the data stream
     *
     * @throws IOException if a read error occurs
     */
    private HotCodeReplacementPacketImpl(final DataInputStream in) throws IOException {
        super();

        final int size = in.readInt();

        // write never emits a negative count, so one here means the stream is malformed. A count
        // of zero is valid and gives empty arrays.
        if (size < 0) {
            throw new IOException("Invalid number of classes: " + size);
        }

        final List<String> nameList = new ArrayList<String>();
        final List<byte[]> dataList = new ArrayList<byte[]>();

        for (int i = 0; i < size; ++i) {
            nameList.add(in.readUTF());
            // Each name is read before its length and bytes, as in write. The inner readInt runs
            // before readClassBytes is entered.
            dataList.add(readClassBytes(in, in.readInt()));
        }

        this.names     = nameList.toArray(new String[nameList.size()]);
        this.classData = dataList.toArray(new byte[dataList.size()][]);
    }

    /**
     * Read the given number of class file bytes from a data stream.
     *
     * @param in      the data stream
     * @param length  the number of bytes to read
     * @return        the bytes read
     *
     * @throws IOException if a read error occurs or the length is invalid
     */
    private static byte[] readClassBytes(final DataInputStream in, final int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid class data length: " + length);
        }

        // Allocates at most 8192 bytes up front and lets the buffer grow as bytes really arrive,
        // so a huge declared length is not allocated in advance. For example, a length of 20000
        // reads 8192, then 8192, then 3616 bytes. A length of zero makes an empty chunk, skips the
        // loop and returns an empty array.
        final byte[] chunk = new byte[Math.min(length, 8192)];
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;

        while (remaining > 0) {
            final int n = Math.min(remaining, chunk.length);
            // readFully waits until n bytes arrive and throws EOFException if the stream ends
            // first, so a short stream never yields a truncated class.
            in.readFully(chunk, 0, n);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }

        return buffer.toByteArray();
    }

    /**
     * Construct a new instance.
     *
     * @param classMapping  the mapping from class names to class file
     *                      bytes.
     */
    public HotCodeReplacementPacketImpl(final Map<String, byte[]> classMapping) {
        super();

        this.names     = new String[classMapping.size()];
        this.classData = new byte[classMapping.size()][];

        int i = 0;

        // Indices follow the map's iteration order, so getName and getBytes see entries in that
        // order. A null byte array value throws at clone.
        for (final Map.Entry<String, byte[]> entry : classMapping.entrySet()) {
            this.names[i] = entry.getKey();
            this.classData[i] = entry.getValue().clone();
            i++;
        }
    }

    @Override
    public void dispatch(final PacketHandler h) {
        h.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.HOT_CODE_REPLACEMENT_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        assert names.length == classData.length;

        out.writeInt(names.length);

        for (int i = 0; i < names.length; ++i) {
            out.writeUTF(names[i]);
            out.writeInt(classData[i].length);
            out.write(classData[i]);
        }
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
        for (int i = 0; i < this.names.length; i++) {
            ps.println("    " + (i + 1) + ". Class name                    : " + this.names[i]);
            ps.println("    " + (i + 1) + ". Class bytes                   : " + this.classData[i].length);
        }
    }

    @Override
    public int getNumberOfReplacements() {
        assert names.length == classData.length;

        return names.length;
    }

    @Override
    public String getName(final int idx) {
        return this.names[idx];
    }

    @Override
    public byte[] getBytes(final int idx) {
        return this.classData[idx].clone();
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.names) ^ Arrays.deepHashCode(this.classData);
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final HotCodeReplacementPacketImpl other = (HotCodeReplacementPacketImpl) o;

        return Arrays.equals(this.names, other.names)
                && Arrays.deepEquals(this.classData, other.classData);
    }
}
