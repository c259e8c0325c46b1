/*
 * Carries a request to set a local variable to a value given as a string, with the shared fields
 * and stream format held in AbstractVariableSetPacket. Only getType and dispatch differ from its
 * sibling variable packets, so the tag and the handler overload are what set it apart.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class LocalVariableSetPacketImpl extends AbstractVariableSetPacket implements LocalVariableSetPacket {
    public static LocalVariableSetPacketImpl read(DataInputStream in) throws IOException {
        return new LocalVariableSetPacketImpl(in);
    }

    private LocalVariableSetPacketImpl(DataInputStream in) throws IOException {
        super(in);
    }

    public LocalVariableSetPacketImpl(long threadId, int frameIndex, String value, VariableTreeNodeImpl[] nodes) {
        super(threadId, frameIndex, value, nodes);
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.LOCAL_VARIABLE_SET_TAG;
    }
}
