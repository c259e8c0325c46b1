/*
 * The JVM instruction table: mnemonic and length of every opcode, and readers for the operands of
 * an instruction at a bci of a method's code. A wide-prefixed instruction is reported as 256 plus
 * the opcode it widens.
 */
package com.sap.jvm.debugging.impl.decompiler;

public final class ByteCode {
	public static final int TABLESWITCH = 170;
	public static final int LOOKUPSWITCH = 171;
	public static final int WIDE = 196;
	/**
	 * The element descriptor of newarray by its type operand minus 4.
	 */
	public static final String NEWARRAY_TYPES = "ZCFDBSIJ";

	private static final String[] MNEMONICS = ("nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 "
			+ "iconst_4 iconst_5 lconst_0 lconst_1 fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 bipush sipush ldc "
			+ "ldc_w ldc2_w iload lload fload dload aload iload_0 iload_1 iload_2 iload_3 lload_0 lload_1 lload_2 "
			+ "lload_3 fload_0 fload_1 fload_2 fload_3 dload_0 dload_1 dload_2 dload_3 aload_0 aload_1 aload_2 "
			+ "aload_3 iaload laload faload daload aaload baload caload saload istore lstore fstore dstore astore "
			+ "istore_0 istore_1 istore_2 istore_3 lstore_0 lstore_1 lstore_2 lstore_3 fstore_0 fstore_1 fstore_2 "
			+ "fstore_3 dstore_0 dstore_1 dstore_2 dstore_3 astore_0 astore_1 astore_2 astore_3 iastore lastore "
			+ "fastore dastore aastore bastore castore sastore pop pop2 dup dup_x1 dup_x2 dup2 dup2_x1 dup2_x2 swap "
			+ "iadd ladd fadd dadd isub lsub fsub dsub imul lmul fmul dmul idiv ldiv fdiv ddiv irem lrem frem drem "
			+ "ineg lneg fneg dneg ishl lshl ishr lshr iushr lushr iand land ior lor ixor lxor iinc i2l i2f i2d l2i "
			+ "l2f l2d f2i f2l f2d d2i d2l d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl dcmpg ifeq ifne iflt ifge ifgt "
			+ "ifle if_icmpeq if_icmpne if_icmplt if_icmpge if_icmpgt if_icmple if_acmpeq if_acmpne goto jsr ret "
			+ "tableswitch lookupswitch ireturn lreturn freturn dreturn areturn return getstatic putstatic "
			+ "getfield putfield invokevirtual invokespecial invokestatic invokeinterface invokedynamic new "
			+ "newarray anewarray arraylength athrow checkcast instanceof monitorenter monitorexit wide "
			+ "multianewarray ifnull ifnonnull goto_w jsr_w").split(" ");

	/**
	 * Length of each opcode's instruction; 0 for tableswitch, lookupswitch and wide, whose length
	 * depends on their operands.
	 */
	private static final String SIZES = "11111111111111112323322222111111111111111111111111"
			+ "11112222211111111111111111111111111111111111111111"
			+ "11111111111111111111111111111111311111111111111111"
			+ "11133333333333333332001111113333333553231133110433" + "55";

	private ByteCode() {
	}

	/**
	 * @return the opcode at bci, or 256 + the widened opcode for a wide instruction
	 */
	public static int getByteCode(int bci, MethodInfo method) {
		byte[] code = method.getCode();
		int byteCode = code[bci] & 0xFF;
		return byteCode == WIDE ? 256 + (code[bci + 1] & 0xFF) : byteCode;
	}

	/**
	 * @return the full length of the instruction at bci including its operands, at least 1
	 */
	public static int getSize(int bci, MethodInfo method) {
		byte[] code = method.getCode();
		int byteCode = code[bci] & 0xFF;
		int size = byteCode < SIZES.length() ? SIZES.charAt(byteCode) - '0' : 1;
		if (size > 0) {
			return size;
		} else if (byteCode == WIDE) {
			// wide iinc carries a two-byte constant besides the two-byte index
			return (code[bci + 1] & 0xFF) == 132 ? 6 : 4;
		}
		// The operands of a switch start at the next multiple of four after the opcode.
		int operands = (bci + 4) & ~3;
		if (byteCode == TABLESWITCH) {
			return operands - bci + 12 + 4 * (s4(code, operands + 8) - s4(code, operands + 4) + 1);
		}
		return operands - bci + 8 + 8 * s4(code, operands + 4);
	}

	/**
	 * @return the mnemonic of an opcode as getByteCode returns it, e.g. "wide iload" for 277
	 */
	public static String getName(int byteCode) {
		if (byteCode >= 256) {
			return "wide " + getName(byteCode - 256);
		}
		return byteCode < MNEMONICS.length ? MNEMONICS[byteCode] : "opcode" + byteCode;
	}

	/**
	 * @return the absolute target of the branch at bci (if..., goto, jsr and their _w forms)
	 */
	public static int getBranchTarget(byte[] code, int bci) {
		int byteCode = code[bci] & 0xFF;
		return bci + (byteCode == 200 || byteCode == 201 ? s4(code, bci + 1) : s2(code, bci + 1));
	}

	/**
	 * @return for the switch at bci the default target followed by key and target of each case,
	 *         targets as absolute bcis
	 */
	public static int[] getSwitchCases(byte[] code, int bci) {
		int operands = (bci + 4) & ~3;
		boolean isTable = (code[bci] & 0xFF) == TABLESWITCH;
		int low = s4(code, operands + 4);
		int count = isTable ? s4(code, operands + 8) - low + 1 : low;
		int[] result = new int[1 + 2 * count];
		result[0] = bci + s4(code, operands);
		for (int i = 0; i < count; i++) {
			if (isTable) {
				result[1 + 2 * i] = low + i;
				result[2 + 2 * i] = bci + s4(code, operands + 12 + 4 * i);
			} else {
				result[1 + 2 * i] = s4(code, operands + 8 + 8 * i);
				result[2 + 2 * i] = bci + s4(code, operands + 12 + 8 * i);
			}
		}
		return result;
	}

	public static int u1(byte[] code, int pos) {
		return code[pos] & 0xFF;
	}

	public static int u2(byte[] code, int pos) {
		return (code[pos] & 0xFF) << 8 | (code[pos + 1] & 0xFF);
	}

	public static int s2(byte[] code, int pos) {
		return (short)u2(code, pos);
	}

	public static int s4(byte[] code, int pos) {
		return u2(code, pos) << 16 | u2(code, pos + 2);
	}
}
