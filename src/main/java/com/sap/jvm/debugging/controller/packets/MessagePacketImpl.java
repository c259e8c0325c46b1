/*
 * Carries a message kind and its text from the backend to the frontend. write emits the kind as
 * one byte holding its ordinal and then the text as modified UTF-8; read rejects a byte that
 * names no kind. The backend never receives this packet, so dispatch does nothing.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the {@link MessagePacket} interface.
 *
 */
public final class MessagePacketImpl implements MessagePacket {
    /**
     * What the message reports.
     */
    private final Kind kind;

    /**
     * The text of the message.
     */
    private final String text;

    /**
     * Read and instantiate a packet from a data stream.
     *
     * @param in  the data stream
     * @return    an instance of this class
     *
     * @throws IOException if a read error occurs or the kind is invalid
     */
    public static MessagePacketImpl read(final DataInputStream in) throws IOException {
        return new MessagePacketImpl(DebuggingTag.readEnum(in, Kind.values()), in.readUTF());
    }

    /**
     * Construct a new instance.
     *
     * @param kind  what the message reports
     * @param text  the text of the message
     */
    public MessagePacketImpl(final Kind kind, final String text) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public void dispatch(final PacketHandler h) {
        // Sent only to the frontend; a backend handler has nothing to do with it.
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.MESSAGE_TAG;
    }

    @Override
    public void write(final DataOutputStream out) throws IOException {
        out.writeByte(this.kind.ordinal());
        out.writeUTF(this.text);
    }

    @Override
    public void print(final PrintStream ps) {
        ps.println(getType());
        ps.println("    Kind                          : " + this.kind);
        ps.println("    Text                          : " + this.text);
    }

    @Override
    public Kind getKind() {
        return this.kind;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public int hashCode() {
        return this.kind.hashCode() ^ this.text.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final MessagePacketImpl other = (MessagePacketImpl) o;

        return (this.kind == other.kind) && this.text.equals(other.text);
    }
}
