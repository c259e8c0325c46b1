package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByNamePacketImpl;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacketImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * This class handles all information required for requesting and displaying
 * disassembled code and decompiled source code via a
 * {@link DisassembledClassPacket}.
 */
public final class DisassemblyManager {

	private final Map<String, DisassembledClassPacket> class2Packet = new HashMap<String, DisassembledClassPacket>();
	/**
	 * Holds one pending location per class name. A newer request for the same class overwrites the
	 * older one, and handleDisassembly reads the entry without removing it.
	 */
	private final Map<String, DisassemblyLocation> pendingClass2Location = new HashMap<String, DisassemblyLocation>();
	/**
	 * Both flags are read once per instance. Boolean.parseBoolean treats any value other than
	 * true, in any case, as false.
	 */
	private final boolean REQUEST_DISASSEMBLY = getSystemProperty(
	        "com.sap.jvm.debugging.ui.support.disassembly", true);
	private final boolean REQUEST_DECOMPILATION = getSystemProperty(
	        "com.sap.jvm.debugging.ui.support.decompilation", false);

	public int getLine(String className, String methodName,
			EditorType type, int bci) {
		DisassembledClassPacket packet = class2Packet.get(className);
		if (packet == null) {
			return -1;
		}
		// SOURCE has no bci mapping here and is rejected.
		switch (type) {
		case DISASSEMBLED_SOURCE:
			return packet.getLineOfDisassemblyBci(methodName, bci);
		case DECOMPILED_SOURCE:
			return packet.getLineOfDecompiledCode(methodName, bci);
		default:
			throw new IllegalArgumentException("Incorrect editor type: " + type);
		}
	}

	public DebuggingPacket requestDisassembly(String className, int bci,
			long threadId, int frameIndex, String methodName) {
		// The location is recorded before the request is built, so a later reply for this class
		// can be matched, since the packet is only returned here and not sent.
		pendingClass2Location
				.put(className, new DisassemblyLocation(bci, methodName));
		DebuggingPacket requestPacket;
		// With a method name, the request identifies the class by thread and frame, so className
		// serves only as the pending-map key. Without a method name, the request asks by class
		// name.
		if (methodName != null) {
			requestPacket = new RequestDisassemblyByThreadPacketImpl(threadId,
					frameIndex, this.REQUEST_DISASSEMBLY, this.REQUEST_DECOMPILATION);
		} else {
			requestPacket = new RequestDisassemblyByNamePacketImpl(className,
					0L, this.REQUEST_DISASSEMBLY, this.REQUEST_DECOMPILATION);
		}
		return requestPacket;
	}

	public DisassemblyLocation handleDisassembly(
			DisassembledClassPacket packet) {
		class2Packet.put(packet.getClassName(), packet);
		return pendingClass2Location.get(packet.getClassName());
	}

	public void reset() {
		class2Packet.clear();
		pendingClass2Location.clear();
	}

	public String getContent(String className, EditorType type) {
		// The type is checked before the packet lookup, so an invalid type throws even for an
		// unknown class.
		if (type != EditorType.DISASSEMBLED_SOURCE && type != EditorType.DECOMPILED_SOURCE) {
			throw new IllegalArgumentException("Incorrect editor type: " + type);
		}

		DisassembledClassPacket packet = class2Packet.get(className);
		if (packet == null) {
			return "Content for class '" + className + "' not found.";
		}

		String[] lines;
		if (type == EditorType.DISASSEMBLED_SOURCE) {
			lines = packet.getDisassembly();
		} else {
			assert type == EditorType.DECOMPILED_SOURCE;
			lines = packet.getDecompiledCode();
		}
		StringBuilder text = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		// Every line, including the last, ends with the platform separator. Lines a and b give a,
		// newline, b, newline on Unix.
		for (String line : lines) {
			text.append(line);
			text.append(lineSeparator);
		}
		return text.toString();
	}

	/**
	 * Get method and corresponding bci of the instruction in the disassembled code at the given
	 * line and type.
	 * 
	 * @param className
	 *            class name
	 * @param type
	 *            type of code
	 * @param line
	 *            line to look for
	 * @return method and bci info or <code>null</code> if no info is found
	 */
	public DisassembledClassPacket.MethodByteCodeIndex getMethodByteCodeIndex(String className,
			EditorType type, int line) {
		DisassembledClassPacket packet = class2Packet.get(className);
		// Unlike getContent, this checks for a missing packet first, so an unknown class returns
		// null even for SOURCE.
		if (packet == null) {
			return null;
		}
		if (type != EditorType.DISASSEMBLED_SOURCE && type != EditorType.DECOMPILED_SOURCE) {
			throw new IllegalArgumentException("Incorrect editor type: " + type);
		}
		if (type == EditorType.DISASSEMBLED_SOURCE) {
			return packet.getDisassemblyMethodByteCodeIndexOfLine(line);
		}
		assert type == EditorType.DECOMPILED_SOURCE;
		return packet.getDecompiledCodeMethodByteCodeIndexOfLine(line);
	}

	public DisassembledClassPacket getPacket(String className) {
		return class2Packet.get(className);
	}	
	
	private static boolean getSystemProperty(final String property, final boolean defaultValue) {
        return Boolean.parseBoolean(System.getProperty(property, Boolean.toString(defaultValue))); 
	}

	/**
	 * The constructor is private, so only requestDisassembly creates these.
	 */
	public static final class DisassemblyLocation {
		private final int bci;
		private final String method;

		private DisassemblyLocation(int bci, String method) {
			this.bci = bci;
			this.method = method;
		}

		public int getByteCodeIndex() {
			return bci;
		}

		public String getMethod() {
			return method;
		}

	}

}
