/*
 * Builds the packet that selects local variables in a stack frame, using
 * AbstractVariableSelectPacket for its fields and stream format and adding only its tag and its
 * dispatch. Instances come from read on an incoming stream or from the public constructor.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class LocalVariableSelectPacketImpl extends AbstractVariableSelectPacket implements LocalVariableSelectPacket {
    public static LocalVariableSelectPacketImpl read(DataInputStream in) throws IOException {
        return new LocalVariableSelectPacketImpl(in);
    }

    private LocalVariableSelectPacketImpl(DataInputStream in) throws IOException {
        super(in);
    }

    public LocalVariableSelectPacketImpl(long threadId, int frameIndex, boolean isSelected, VariableTreeNodeImpl[][] nodes) {
        super(threadId, frameIndex, isSelected, nodes);
    }

    @Override
    public void dispatch(PacketHandler handler) {
        // Here this has the static type of this class, so overload resolution picks the handler
        // method for local-variable select packets.
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.LOCAL_VARIABLE_SELECT_TAG;
    }
}
