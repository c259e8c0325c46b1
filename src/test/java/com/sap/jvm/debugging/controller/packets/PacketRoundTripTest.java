/*
 * Writes one packet of every kind through DebuggingTag's framing into a single stream and reads
 * them back, then does the same for every breakpoint specification through its own read. Values
 * are non-default throughout, so optional trailing fields are written and read too.
 */
package com.sap.jvm.debugging.controller.packets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.debugging.controller.packets.breakpoints.*;
import com.sap.jvm.debugging.controller.packets.variables.*;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * PacketRoundTripTest relies on each packet type and specification implementing equals, so that a
 * read result can be compared with the value that was written.
 */
class PacketRoundTripTest {

    @Test
    void everyPacketSurvivesFraming() throws IOException {
        // The two path nodes differ in index, name, id and flag, so a field swapped during
        // encoding would break equality.
        VariableTreeNodeImpl[] path = { new VariableTreeNodeImpl(0, "list", 17L, false),
                new VariableTreeNodeImpl(2, "[2]", 18L, true) };
        // The empty middle path covers zero-length arrays inside the selection.
        VariableTreeNodeImpl[][] selection = { path, {}, { new VariableTreeNodeImpl(1, "x", 0L, true) } };
        // A mutable list is needed because the step packets are added after it is built.
        List<DebuggingPacket> packets = new ArrayList<>(List.of(
                new ConnectPacketImpl("localhost", 8000),
                new ConnectToPidPacketImpl(4711),
                new ExitVmPacketImpl(-3),
                new HotCodeReplacementPacketImpl(Map.of("a.B", new byte[] { 1, 2, 3 }, "a.C", new byte[0])),
                new RefreshPacketImpl(),
                new RequestDisassemblyByNamePacketImpl("a.B", 77L, false, true),
                new RequestDisassemblyByNamePacketImpl("a.B", 77L, true, false),
                new RequestDisassemblyByThreadPacketImpl(5L, 2, false, false),
                new ResumeAllThreadsPacketImpl(),
                new ResumeThreadPacketImpl(1L << 40),
                new ShutdownPacketImpl(),
                new StartDebuggingPacketImpl(),
                new SuspendAllThreadsPacketImpl(),
                new SuspendThreadPacketImpl(6L),
                new ThreadListFilterPacketImpl(true, true),
                new ThreadListSelectPacketImpl(6L, 3),
                new SkipAllBreakpointsPacketImpl(true),
                new AddLogicalStructuresPacketImpl(new LogicalStructureDefinition[] {
                        new LogicalStructureDefinition("java.util.List", "toArray()"),
                        new LogicalStructureDefinition("java.util.Map", "entrySet().toArray()") }),
                new ChangeExpressionPacketImpl(5L, 1, "x + 1", 2),
                new EvalExpressionPacketImpl(new int[] { 0, 2 }),
                new ExpressionVariableExpansionPacketImpl(5L, 1, true, path),
                new ExpressionVariableFilterPacketImpl(true, false, true, false),
                new ExpressionVariableSelectPacketImpl(5L, 1, true, selection),
                new ExpressionVariableSetExpressionPacketImpl(5L, 1, "y * 2", path),
                new ExpressionVariableSetPacketImpl(5L, 1, "42", path),
                new HoverExpressionExpansionPacketImpl(5L, 0, false, path),
                new HoverExpressionSelectPacketImpl(5L, 0, false, selection),
                new LocalVariableExpansionPacketImpl(5L, 2, true, path),
                new LocalVariableFilterPacketImpl(false, true, false, true, true, true, true, true,
                        "java\\.lang\\..*", "a\\.B\\.get.*"),
                new LocalVariableSelectPacketImpl(5L, 2, true, selection),
                new LocalVariableSetExpressionPacketImpl(5L, 2, "s.trim()", path),
                new LocalVariableSetPacketImpl(5L, 2, "\"text\"", path),
                new RemoveDetailFormattersPacketImpl(new String[] { "a.B", "a.C" }),
                new RemoveExpressionPacketImpl(5L, 1, "x + 1", 2),
                new RemoveHoverExpressionPacketImpl(5L, 1, "y", 0),
                new RemoveLogicalStructuresPacketImpl(new String[] { "java.util.List" }),
                new MessagePacketImpl(MessagePacket.Kind.CONNECT_FAILED, "Connection refused"),
                new ThreadListPacketImpl(false, new ThreadListPacket.ThreadInfo[] { new ThreadListPacket.ThreadInfo(5L,
                        "main", ThreadListPacket.SUSPENDED, new ThreadListPacket.FrameInfo[] {
                                new ThreadListPacket.FrameInfo("a.B.run()V line 3, bci 4", 3, 4) }, new String[] { "a.B:3" }) },
                        new long[] { 6L }, 5L, 0),
                new VariableTreePacketImpl(VariableTreePacket.Tree.HOVER, 5L, -1, new VariableTreePacket.Node[] {
                        new VariableTreePacket.Node(0, 0, "list", 17L, VariableTreePacket.EXPANDED, "java.util.List",
                                "java.util.ArrayList", "[x]", "") }),
                new DisassembledClassPacketImpl("a.B", new String[] { "run()", "0: return" }, new String[] { "return;" },
                        Map.of("a.B.run():void:0", 1), Map.of("a.B.run():void:0", 0)),
                new BreakpointListPacketImpl(new TypeLineBreakpointSpecificationImpl("a.B:30").setHitCount(2),
                        new WatchPointSpecificationImpl("a.B.count")),
                new AddHoverExpressionPacketImpl(5L, 0, "x.y", 1),
                new AddDetailFormattersPacketImpl(new String[] { "a.B" }, new String[] { "name" })));
        // Adding one step packet for each StepPolicy value makes every policy encode and decode.
        for (StepPolicy policy : StepPolicy.values()) {
            packets.add(new StepThreadPacketImpl(5L, policy));
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // All frames go back to back into one stream. If any packet reads more or fewer bytes than
        // it wrote, every later read shifts and fails.
        for (DebuggingPacket packet : packets) {
            DebuggingTag.writePacket(out, packet);
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Set<DebuggingTag> seen = EnumSet.noneOf(DebuggingTag.class);
        for (DebuggingPacket packet : packets) {
            DebuggingPacket read = DebuggingTag.readPacket(in);
            // Packets are read back in the order they were written. Both equality and the reported
            // tag must match.
            assertEquals(packet, read);
            assertEquals(packet.getType(), read.getType());
            seen.add(read.getType());
        }
        // Once the stream is exhausted, readPacket returns null rather than throwing.
        assertNull(DebuggingTag.readPacket(in));
        // Every DebuggingTag must have appeared. A tag added without a packet in the list above
        // fails here.
        assertEquals(EnumSet.allOf(DebuggingTag.class), seen);
    }

    /**
     * A read method throws IOException, so it cannot serve as a java.util.function.Function. This
     * interface lets the static read methods be passed in directly.
     */
    interface SpecReader {
        BreakpointSpecification read(DataInputStream in) throws IOException;
    }

    @Test
    void everySpecificationSurvivesWriteAndRead() throws IOException {
        roundTrip(new AbsoluteMethodLineBreakpointSpecificationImpl("a.B.run:12"), AbsoluteMethodLineBreakpointSpecificationImpl::read);
        roundTrip(new MethodBciBreakpointSpecificationImpl("a.B.run()V:7"), MethodBciBreakpointSpecificationImpl::read);
        roundTrip(new MethodEntryBreakpointSpecificationImpl("a.B.run"), MethodEntryBreakpointSpecificationImpl::read);
        roundTrip(new MethodExitBreakpointSpecificationImpl("a.B.run"), MethodExitBreakpointSpecificationImpl::read);
        roundTrip(new RelativeMethodLineBreakpointSpecificationImpl("a.B.run:+2"), RelativeMethodLineBreakpointSpecificationImpl::read);
        roundTrip(new TypeLineBreakpointSpecificationImpl("a.B:30"), TypeLineBreakpointSpecificationImpl::read);
        roundTrip(new WatchPointSpecificationImpl("a.B.count").setNotifyOnAccess(false), WatchPointSpecificationImpl::read);
    }

    private static void roundTrip(BreakpointSpecification spec, SpecReader reader) throws IOException {
        // The second location carries line -1, so negative values are also round-tripped.
        BreakpointLocation[] locations = { new BreakpointLocation("a.C", "call", 40), new BreakpointLocation("a.D", "go", -1) };
        // The setters return the specification, so it is reassigned. The condition flag is true
        // only for names containing ':', which covers both flag values across the seven
        // specifications.
        spec = spec.setEnabled(false).setSuspendThread(false).setHitCount(3)
                .setCondition("i > 2", spec.getName().contains(":")).setThreadToBeIgnored(9L)
                .setIgnoredThreads(new long[] { 1L, 2L }).setIgnoredLocations(locations)
                .setIncludedLocations(new BreakpointLocation[] { locations[1] });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        spec.write(new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(spec, reader.read(in));
        // Zero bytes left means read consumed exactly what write produced, with no trailing field
        // left unread.
        assertEquals(0, in.available());
    }
}
