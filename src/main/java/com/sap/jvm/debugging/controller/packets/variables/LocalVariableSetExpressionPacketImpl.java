/*
 * Carries a request to set a local variable through an expression, with the thread id, frame
 * index, expression and node path held and serialized by AbstractVariableSetExpressionPacket. read
 * builds one from a stream through the private constructor, the public constructor builds one for
 * sending, and dispatch routes it to the matching PacketHandler overload.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.IOException;

public final class LocalVariableSetExpressionPacketImpl extends AbstractVariableSetExpressionPacket implements LocalVariableSetExpressionPacket {
    public static LocalVariableSetExpressionPacketImpl read(DataInputStream in) throws IOException {
        return new LocalVariableSetExpressionPacketImpl(in);
    }

    private LocalVariableSetExpressionPacketImpl(DataInputStream in) throws IOException {
        super(in);
    }

    public LocalVariableSetExpressionPacketImpl(long threadId, int frameIndex, String expression, VariableTreeNodeImpl[] nodes) {
        super(threadId, frameIndex, expression, nodes);
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.LOCAL_VARIABLE_SET_EXPR_TAG;
    }
}
