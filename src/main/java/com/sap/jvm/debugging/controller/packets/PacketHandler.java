/*
 * Receives packets by kind. Each packet's dispatch calls handle(this), and the compiler picks the
 * overload from the packet class's own interface, so every packet interface has its overload here
 * and no overload takes a supertype shared by several kinds.
 */
package com.sap.jvm.debugging.controller.packets;

import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddDetailFormattersPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddHoverExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddLogicalStructuresPacket;
import com.sap.jvm.debugging.controller.packets.variables.ChangeExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveDetailFormattersPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveHoverExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveLogicalStructurePacket;

/**
 * Handles debugging packets, one method per packet kind.
 */
public interface PacketHandler {
    /**
     * Overloads follow the order of the tags in DebuggingTag, so a new packet kind needs both a
     * tag and an overload here; MESSAGE_TAG and DISASSEMBLED_CLASS_TAG have none, since the
     * dispatch of those packets does nothing. A connect packet carries the debuggee's host name
     * and debug port.
     */
    void handle(ConnectPacket packet);

    /**
     * Names a local VM by process id instead of by host and port.
     */
    void handle(ConnectToPidPacket packet);

    /**
     * The packet carries the exit code that the debuggee is to end with.
     */
    void handle(ExitVmPacket packet);

    /**
     * Names and class file bytes pair up by index, from 0 up to but not including
     * getNumberOfReplacements(); getBytes is documented to return a copy, so a handler may keep or
     * change the array it gets.
     */
    void handle(HotCodeReplacementPacket packet);

    /**
     * The interface declares no accessors, so the handler learns only that a refresh was asked
     * for.
     */
    void handle(RefreshPacket packet);

    void handle(RequestDisassemblyByNamePacket packet);

    void handle(RequestDisassemblyByThreadPacket packet);

    void handle(ResumeAllThreadsPacket packet);

    void handle(ResumeThreadPacket packet);

    void handle(ShutdownPacket packet);

    /**
     * This overload and the ones around it come from tags declared in the same order, so a
     * packet's ordinal and its overload keep the same position.
     */
    void handle(StartDebuggingPacket packet);

    void handle(StepThreadPacket packet);

    void handle(SuspendAllThreadsPacket packet);

    void handle(SuspendThreadPacket packet);

    void handle(ThreadListFilterPacket packet);

    void handle(ThreadListSelectPacket packet);

    void handle(SkipAllBreakpointsPacket packet);

    /**
     * From here on, the overloads take packet interfaces from the variables and breakpoints
     * packages, which need the imports above.
     */
    void handle(AddLogicalStructuresPacket packet);

    void handle(ChangeExpressionPacket packet);

    void handle(EvalExpressionPacket packet);

    void handle(ExpressionVariableExpansionPacket packet);

    void handle(ExpressionVariableFilterPacket packet);

    void handle(ExpressionVariableSelectPacket packet);

    void handle(ExpressionVariableSetExpressionPacket packet);

    void handle(ExpressionVariableSetPacket packet);

    void handle(HoverExpressionExpansionPacket packet);

    void handle(HoverExpressionSelectPacket packet);

    void handle(LocalVariableExpansionPacket packet);

    void handle(LocalVariableFilterPacket packet);

    void handle(LocalVariableSelectPacket packet);

    void handle(LocalVariableSetExpressionPacket packet);

    void handle(LocalVariableSetPacket packet);

    void handle(RemoveDetailFormattersPacket packet);

    void handle(RemoveExpressionPacket packet);

    void handle(RemoveHoverExpressionPacket packet);

    void handle(RemoveLogicalStructurePacket packet);

    /**
     * This overload and the two after it belong to the kinds appended last to DebuggingTag;
     * appending them leaves older ordinals, and journals written with them, readable.
     */
    void handle(BreakpointListPacket packet);

    void handle(AddHoverExpressionPacket packet);

    void handle(AddDetailFormattersPacket packet);
}
