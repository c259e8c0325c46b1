/*
 * Follows the operand stack of a method through its byte code, so that the values a call leaves on
 * the stack can be tracked as return values: for every invoke that returns a value it notes the
 * called method, the return type and the uses of the value.
 */
package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.util.misc.SignatureHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stack is followed slot by slot in straight-line order, a slot holding the bci of the call
 * that pushed it (-1 for other values). After an instruction that does not fall through, the stack
 * of an earlier forward branch to the next instruction is taken up, else an empty one.
 * invokedynamic is not tracked; checkcast passes a value on.
 */
public class TrackingStackCreator {
	/** Uses of a returned value: stored in a local, passed as an argument, called, anything else. */
	public static final int STORED_IN_LOCAL = 1;
	public static final int USED_AS_PARAMETER = 2;
	public static final int USED_AS_RECEIVER = 4;
	public static final int OTHER_USE = 8;

	/** Stack slots each opcode pops and pushes (dup, swap, fields, invokes, multianewarray apart). */
	private static final String POPS = "00000000000000000000000000000000000000000000002222"
			+ "22221212111112222111122221111343433331200000002424"
			+ "24242424242424241212232323242424011122211122211142"
			+ "24411111122222222000111212100000000000111111110011" + "00";
	private static final String PUSHES = "01111111122111221111212121111122221111222211111212"
			+ "11110000000000000000000000000000000000000000001212"
			+ "12121212121212121212121212121212021211212212111111"
			+ "11100000000000000000000000000000000001111011000000" + "00";

	private static final class Call {
		final String[] methodAndType;
		int uses;

		Call(String method, String returnType) {
			this.methodAndType = new String[] {method, returnType};
		}
	}

	/** The calls returning a value, by the bci of their invoke. */
	private final Map<Integer, Call> calls = new HashMap<>();

	/**
	 * @param method a method with code whose constant pool entries are resolved
	 */
	public TrackingStackCreator(MethodInfo method) {
		byte[] code = method.getCode();
		Map<Integer, List<Integer>> branches = new HashMap<>();
		List<Integer> stack = new ArrayList<>();
		for (int bci = 0; bci < code.length; bci += ByteCode.getSize(bci, method)) {
			if (stack == null) {
				stack = branches.getOrDefault(bci, new ArrayList<>());
			}
			int opcode = ByteCode.getByteCode(bci, method) & 0xFF; // a wide instruction acts as the one it widens
			if (opcode >= 89 && opcode <= 94) { // dup, dup_x1, dup_x2, dup2, dup2_x1, dup2_x2
				int n = opcode < 92 ? 1 : 2;
				int depth = (opcode - 89) % 3;
				while (stack.size() < n + depth) {
					stack.add(0, -1);
				}
				int top = stack.size();
				stack.addAll(top - n - depth, new ArrayList<>(stack.subList(top - n, top)));
			} else if (opcode == 95) { // swap
				int top = stack.isEmpty() ? -1 : stack.remove(stack.size() - 1);
				stack.add(Math.max(0, stack.size() - 1), top);
			} else if (opcode >= 178 && opcode <= 181) { // getstatic, putstatic, getfield, putfield
				int size = slots(method.getCpEntry(ByteCode.u2(code, bci + 1)).getReferenceType().charAt(0));
				use(stack, (opcode % 2 == 1 ? size : 0) + (opcode >= 180 ? 1 : 0), OTHER_USE);
				push(stack, opcode % 2 == 0 ? size : 0, -1);
			} else if (opcode >= 182 && opcode <= 186) { // invokes
				ConstantPoolEntry ref = method.getCpEntry(ByteCode.u2(code, bci + 1));
				String descriptor = ref.getReferenceType();
				String args = descriptor.substring(1, descriptor.indexOf(')')).replaceAll("\\[*L[^;]*;|\\[+.", "A");
				for (int i = 0; i < args.length(); i++) {
					use(stack, slots(args.charAt(i)), USED_AS_PARAMETER);
				}
				if (opcode != 184 && opcode != 186) { // not static nor dynamic: a receiver
					use(stack, 1, USED_AS_RECEIVER);
				}
				String returned = descriptor.substring(descriptor.indexOf(')') + 1);
				if (opcode != 186 && !returned.equals("V")) {
					calls.put(bci, new Call(ref.getReferenceClass().replace('/', '.') + "." + ref.getReferenceName(),
							SignatureHelper.fromFieldDescriptor(returned)));
				}
				push(stack, slots(returned.charAt(0)), opcode == 186 ? -1 : bci);
			} else if (opcode == 197) { // multianewarray
				use(stack, ByteCode.u1(code, bci + 3), OTHER_USE);
				push(stack, 1, -1);
			} else if (opcode != 192 && opcode < POPS.length()) { // checkcast leaves the value as it is
				use(stack, POPS.charAt(opcode) - '0', opcode >= 54 && opcode <= 78 ? STORED_IN_LOCAL : OTHER_USE);
				push(stack, PUSHES.charAt(opcode) - '0', -1);
			}
			if ((opcode >= 153 && opcode <= 168) || opcode >= 198 && opcode <= 201) {
				branch(branches, bci, ByteCode.getBranchTarget(code, bci), stack);
			} else if (opcode == ByteCode.TABLESWITCH || opcode == ByteCode.LOOKUPSWITCH) {
				int[] cases = ByteCode.getSwitchCases(code, bci);
				for (int i = 0; i < cases.length; i += 2) {
					branch(branches, bci, cases[i], stack);
				}
			}
			// goto, ret, switches, returns, athrow and goto_w do not fall through
			if (opcode == 167 || (opcode >= 169 && opcode <= 177) || opcode == 191 || opcode == 200) {
				stack = null;
			}
		}
	}

	private static int slots(char type) {
		return type == 'V' ? 0 : type == 'J' || type == 'D' ? 2 : 1;
	}

	private static void push(List<Integer> stack, int slots, int bci) {
		for (int i = 0; i < slots; i++) {
			stack.add(bci);
		}
	}

	private void use(List<Integer> stack, int slots, int use) {
		for (int i = 0; i < slots && !stack.isEmpty(); i++) {
			Call call = calls.get(stack.remove(stack.size() - 1));
			if (call != null) {
				call.uses |= use;
			}
		}
	}

	private static void branch(Map<Integer, List<Integer>> branches, int bci, int target, List<Integer> stack) {
		if (target > bci) {
			branches.putIfAbsent(target, new ArrayList<>(stack));
		}
	}

	/**
	 * @return the uses (bits; 0: never taken from the stack) of the value the call at bci returns,
	 *         -1 if no call returning a value is there
	 */
	public int getUses(int bci) {
		Call call = calls.get(bci);
		return call == null ? -1 : call.uses;
	}

	/**
	 * @return the method called at bci as "a.b.C.name" and its return type (e.g. "int"), or null
	 *         if no call returning a value is there
	 */
	public String[] getCall(int bci) {
		Call call = calls.get(bci);
		return call == null ? null : call.methodAndType.clone();
	}
}
