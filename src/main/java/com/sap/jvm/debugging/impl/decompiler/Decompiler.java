/*
 * Parses a class file: the constant pool, this class, the fields, and the methods with their Code,
 * LocalVariableTable and Exceptions attributes; every other attribute is skipped. The pool is kept
 * by pool index, with a null slot at 0 and after each long or double, and every entry resolved.
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Decompiler {
	private final ConstantPoolEntry[] cp;
	private final String className;
	private final FieldInfo[] fields;
	private final MethodInfo[] methods;

	/**
	 * Reads one class file from the stream.
	 * 
	 * @throws IOException if the stream ends early or holds no class file, or a pool entry of a
	 *             kind the pool reader does not know (e.g. in a module-info.class)
	 */
	public Decompiler(DataInputStream in) throws IOException {
		if (in.readInt() != 0xCAFEBABE) {
			throw new IOException("Not a class file");
		}
		in.readInt(); // minor and major version
		
		cp = readConstantPool(in, in.readUnsignedShort());
		in.readUnsignedShort(); // access flags
		className = cp[in.readUnsignedShort()].getString();
		in.readUnsignedShort(); // super class
		in.skipBytes(2 * in.readUnsignedShort()); // interfaces
		
		fields = new FieldInfo[in.readUnsignedShort()];
		for (int i = 0; i < fields.length; i++) {
			in.readUnsignedShort(); // access flags
			fields[i] = new FieldInfo(readString(in), readString(in));
			for (int n = in.readUnsignedShort(); n > 0; n--) {
				in.readUnsignedShort();
				in.skipBytes(in.readInt());
			}
		}
		
		methods = new MethodInfo[in.readUnsignedShort()];
		for (int i = 0; i < methods.length; i++) {
			methods[i] = readMethod(in);
		}
	}

	/**
	 * Reads the entries of a constant pool of count slots, as a class file or a debuggee's class
	 * holds them, and resolves them.
	 * 
	 * @return the pool by pool index, null at 0 and after each long or double
	 */
	public static ConstantPoolEntry[] readConstantPool(DataInput in, int count) throws IOException {
		ConstantPoolEntry[] cp = new ConstantPoolEntry[count];
		for (int i = 1; i < cp.length; i++) {
			cp[i] = new ConstantPoolEntry(in);
			if (cp[i].isDoubleSlot()) {
				i++;
			}
		}
		for (ConstantPoolEntry entry : cp) {
			if (entry != null) {
				entry.resolve(cp);
			}
		}
		return cp;
	}

	private MethodInfo readMethod(DataInputStream in) throws IOException {
		int accessFlags = in.readUnsignedShort();
		String name = readString(in);
		String signature = readString(in);
		
		int maxStack = 0;
		int maxLocals = 0;
		byte[] code = null;
		ExceptionTableEntry[] exceptions = new ExceptionTableEntry[0];
		List<LocalVariableTableEntry> variables = new ArrayList<LocalVariableTableEntry>();
		String[] thrownExceptions = new String[0];
		
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			String attribute = readString(in);
			int length = in.readInt();
			if ("Code".equals(attribute)) {
				maxStack = in.readUnsignedShort();
				maxLocals = in.readUnsignedShort();
				code = new byte[in.readInt()];
				in.readFully(code);
				exceptions = new ExceptionTableEntry[in.readUnsignedShort()];
				for (int i = 0; i < exceptions.length; i++) {
					int startPc = in.readUnsignedShort();
					int endPc = in.readUnsignedShort();
					int handlerPc = in.readUnsignedShort();
					int catchType = in.readUnsignedShort();
					exceptions[i] = new ExceptionTableEntry(startPc, endPc, handlerPc,
							catchType != 0 ? cp[catchType].getString() : null);
				}
				for (int m = in.readUnsignedShort(); m > 0; m--) {
					String codeAttribute = readString(in);
					int codeAttributeLength = in.readInt();
					if ("LocalVariableTable".equals(codeAttribute)) {
						for (int i = in.readUnsignedShort(); i > 0; i--) {
							// start pc, length, name, descriptor, slot: the order of the class file
							variables.add(new LocalVariableTableEntry(in.readUnsignedShort(), in.readUnsignedShort(),
									readString(in), readString(in), in.readUnsignedShort()));
						}
					} else {
						in.skipBytes(codeAttributeLength);
					}
				}
			} else if ("Exceptions".equals(attribute)) {
				thrownExceptions = new String[in.readUnsignedShort()];
				for (int i = 0; i < thrownExceptions.length; i++) {
					thrownExceptions[i] = cp[in.readUnsignedShort()].getString();
				}
			} else {
				in.skipBytes(length);
			}
		}
		
		return new MethodInfo(className, name, signature, accessFlags, maxStack, maxLocals, code, cp, exceptions,
				variables.toArray(new LocalVariableTableEntry[variables.size()]), thrownExceptions);
	}

	private String readString(DataInputStream in) throws IOException {
		return cp[in.readUnsignedShort()].getString();
	}

	/**
	 * @return the constant pool by pool index, null at 0 and after each long or double
	 */
	public ConstantPoolEntry[] getCp() {
		return cp;
	}

	/**
	 * @return the name of the class in slash form, e.g. java/lang/String
	 */
	public String getClassName() {
		return className;
	}

	public FieldInfo[] getFields() {
		return fields;
	}

	public MethodInfo[] getMethods() {
		return methods;
	}
}
