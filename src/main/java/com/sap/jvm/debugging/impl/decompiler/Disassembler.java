/*
 * Writes the disassembly of methods into an AnnotatedPrintStream: per method its header, one line
 * per instruction with bci, mnemonic and operands (constant-pool references as names, branch
 * targets as bcis, local variables by name) and the exception table. Each method is a context of
 * the stream named by its fully qualified name, and each instruction line is annotated with its
 * bci.
 */
package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.impl.decompiler.ast.Type;

public final class Disassembler {
	private Disassembler() {
	}

	/**
	 * Disassembles the methods one after another, separated by an empty line.
	 */
	public static void disassemble(MethodInfo[] methods, AnnotatedPrintStream out) {
		for (MethodInfo method : methods) {
			disassemble(method, out);
			out.println();
		}
	}

	public static void disassemble(MethodInfo method, AnnotatedPrintStream out) {
		out.setContext(method.getFullyQualifiedName());
		out.println(method.toString());
		byte[] code = method.getCode();
		if (code == null) {
			return;
		}
		
		for (int bci = 0; bci < code.length; bci += ByteCode.getSize(bci, method)) {
			String operands;
			try {
				operands = getOperands(bci, method);
			} catch (RuntimeException e) {
				operands = " <" + e + ">";
			}
			out.setAnnotation(bci);
			out.println(String.format("%6d: %s%s", bci, ByteCode.getName(ByteCode.getByteCode(bci, method)), operands));
		}
		
		for (ExceptionTableEntry entry : method.getExceptionTable()) {
			out.println("        catch " + (entry.catchType != null ? entry.catchType.replace('/', '.') : "any")
					+ " from " + entry.startPc + " to " + entry.endPc + " at " + entry.handlerPc);
		}
	}

	/**
	 * @return the operands of the instruction at bci, each preceded by a space
	 */
	private static String getOperands(int bci, MethodInfo method) {
		byte[] code = method.getCode();
		int byteCode = code[bci] & 0xFF;
		switch (byteCode) {
			case 16: // bipush
				return " " + code[bci + 1];
			case 17: // sipush
				return " " + ByteCode.s2(code, bci + 1);
			case 18: // ldc
				return " " + getConstant(method.getCpEntry(ByteCode.u1(code, bci + 1)));
			case 19: // ldc_w
			case 20: // ldc2_w
				return " " + getConstant(method.getCpEntry(ByteCode.u2(code, bci + 1)));
			case 132: // iinc
				return " " + method.getVariableName(bci, ByteCode.u1(code, bci + 1)) + " " + code[bci + 2];
			case 169: // ret
				return " " + method.getVariableName(bci, ByteCode.u1(code, bci + 1));
			case ByteCode.TABLESWITCH:
			case ByteCode.LOOKUPSWITCH:
				int[] cases = ByteCode.getSwitchCases(code, bci);
				StringBuilder result = new StringBuilder();
				for (int i = 1; i < cases.length; i += 2) {
					result.append(' ').append(cases[i]).append(": ").append(cases[i + 1]).append(',');
				}
				return result.append(" default: ").append(cases[0]).toString();
			case 178: // getstatic
			case 179: // putstatic
			case 180: // getfield
			case 181: // putfield
				ConstantPoolEntry field = method.getCpEntry(ByteCode.u2(code, bci + 1));
				return " " + ConstantPoolEntry.getExternalClass(field.getReferenceClass()) + "." + field.getReferenceName()
						+ ":" + new Type(field.getReferenceType());
			case 182: // invokevirtual
			case 183: // invokespecial
			case 184: // invokestatic
			case 185: // invokeinterface
				ConstantPoolEntry called = method.getCpEntry(ByteCode.u2(code, bci + 1));
				return " " + ConstantPoolEntry.getExternalClass(called.getReferenceClass()) + "."
						+ getMethodText(called.getReferenceName(), called.getReferenceType());
			case 186: // invokedynamic
				ConstantPoolEntry dynamic = method.getCpEntry(ByteCode.u2(code, bci + 1));
				return " #" + dynamic.getBoostrapMethodIndexOfInvokeDynamic() + ":"
						+ getMethodText(dynamic.getMethodNameOfInvokeDynamic(), dynamic.getMethodSigOfInvokeDynamic());
			case 187: // new
			case 189: // anewarray
			case 192: // checkcast
			case 193: // instanceof
				return " " + method.getCpEntry(ByteCode.u2(code, bci + 1)).getExternalClass();
			case 188: // newarray
				return " " + new Type(String.valueOf(ByteCode.NEWARRAY_TYPES.charAt(code[bci + 1] - 4)));
			case 197: // multianewarray
				return " " + method.getCpEntry(ByteCode.u2(code, bci + 1)).getExternalClass() + " " + code[bci + 3];
			case ByteCode.WIDE:
				String variable = method.getVariableName(bci, ByteCode.u2(code, bci + 2));
				return " " + variable + (code[bci + 1] == (byte)132 ? " " + ByteCode.s2(code, bci + 4) : "");
			default:
				if (byteCode >= 21 && byteCode <= 25 || byteCode >= 54 && byteCode <= 58) {
					// load and store with a slot operand
					return " " + method.getVariableName(bci, ByteCode.u1(code, bci + 1));
				} else if (byteCode >= 26 && byteCode <= 45 || byteCode >= 59 && byteCode <= 78) {
					// load and store with the slot in the opcode, e.g. iload_1
					return " " + method.getVariableName(bci, (byteCode - (byteCode <= 45 ? 26 : 59)) % 4);
				} else if (byteCode >= 153 && byteCode <= 168 || byteCode >= 198 && byteCode <= 201) {
					return " " + ByteCode.getBranchTarget(code, bci);
				}
				return "";
		}
	}

	/**
	 * @return a method's name with its parameter types and return type, e.g. "println(int):void"
	 */
	private static String getMethodText(String name, String signature) {
		int closingParenthesis = signature.lastIndexOf(')');
		StringBuilder result = new StringBuilder(name).append('(');
		Type[] parameterTypes = Type.createTypes(signature.substring(1, closingParenthesis));
		for (int i = 0; i < parameterTypes.length; i++) {
			result.append(i != 0 ? ", " : "").append(parameterTypes[i]);
		}
		return result.append("):").append(new Type(signature.substring(closingParenthesis + 1))).toString();
	}

	/**
	 * @return the Java literal of a loadable pool entry, e.g. "text" with quotes, 5L or a.B.class
	 */
	static String getConstant(ConstantPoolEntry entry) {
		switch (entry.getType()) {
			case ConstantPoolEntry.CONSTANT_Integer:
			case ConstantPoolEntry.CONSTANT_Double:
				return entry.getNumericValue().toString();
			case ConstantPoolEntry.CONSTANT_Long:
				return entry.getNumericValue() + "L";
			case ConstantPoolEntry.CONSTANT_Float:
				return entry.getNumericValue() + "f";
			case ConstantPoolEntry.CONSTANT_Class:
				return entry.getExternalClass() + ".class";
			case ConstantPoolEntry.CONSTANT_String:
				StringBuilder result = new StringBuilder("\"");
				for (char c : entry.getString().toCharArray()) {
					if (c == '"' || c == '\\') {
						result.append('\\').append(c);
					} else if (c == '\n') {
						result.append("\\n");
					} else if (c < ' ' || c > '~') {
						result.append(String.format("\\u%04x", (int)c));
					} else {
						result.append(c);
					}
				}
				return result.append('"').toString();
			default:
				return entry.toString();
		}
	}
}
