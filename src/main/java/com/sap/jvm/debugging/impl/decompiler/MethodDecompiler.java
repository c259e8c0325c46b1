/*
 * Writes the decompiled code of methods into an AnnotatedPrintStream: per method its header and a
 * body of statements in bytecode order, printed through NodePrinter. The statements are Node trees
 * built by simulating the operand stack. Control flow shows as "if (...) goto L<bci>;" and
 * "goto L<bci>;" with labels; values that stay on the stack across a jump or a statement are kept
 * in variables s<depth>; an instruction that cannot be expressed appears as a comment with its
 * mnemonic. A method that fails shows a comment instead of the rest of its body.
 */
package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.impl.decompiler.ast.ArrayOp;
import com.sap.jvm.debugging.impl.decompiler.ast.BinaryOp;
import com.sap.jvm.debugging.impl.decompiler.ast.ConstantOp;
import com.sap.jvm.debugging.impl.decompiler.ast.ControlOp;
import com.sap.jvm.debugging.impl.decompiler.ast.FieldOp;
import com.sap.jvm.debugging.impl.decompiler.ast.LocalVarAssignOp;
import com.sap.jvm.debugging.impl.decompiler.ast.LocalVarValueOp;
import com.sap.jvm.debugging.impl.decompiler.ast.NewCallOp;
import com.sap.jvm.debugging.impl.decompiler.ast.Node;
import com.sap.jvm.debugging.impl.decompiler.ast.NodeOp;
import com.sap.jvm.debugging.impl.decompiler.ast.NodePrinter;
import com.sap.jvm.debugging.impl.decompiler.ast.StaticCallOp;
import com.sap.jvm.debugging.impl.decompiler.ast.Type;
import com.sap.jvm.debugging.impl.decompiler.ast.UnaryOp;
import com.sap.jvm.debugging.impl.decompiler.ast.VirtualCallOp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class MethodDecompiler {
	/**
	 * Descriptors by kind of instruction: int, long, float, double, reference, byte, char, short.
	 */
	private static final String[] KINDS = { "I", "J", "F", "D", "Ljava/lang/Object;", "B", "C", "S" };
	private static final String[] CONDITIONS = { "==", "!=", "<", ">=", ">", "<=" };
	private static final String[] OPERATORS = { "+", "-", "*", "/", "%", "<<", ">>", ">>>", "&", "|", "^" };
	/**
	 * Target kinds of the conversions i2l to i2s, as indexes into KINDS.
	 */
	private static final int[] CONVERSIONS = { 1, 2, 3, 0, 2, 3, 0, 1, 3, 0, 1, 2, 5, 6, 7 };

	private final MethodInfo method;
	private final byte[] code;
	/**
	 * The statements: Nodes, and Strings for labels.
	 */
	private final List<Object> statements = new ArrayList<Object>();
	/**
	 * The statements printed without a semicolon: comments and switches.
	 */
	private final Set<Node> comments = new HashSet<Node>();
	/**
	 * The label text of every jump target and exception handler by its bci.
	 */
	private final Map<Integer, String> labels = new HashMap<Integer, String>();
	/**
	 * The stack at a jump target, as the first jump to it left it.
	 */
	private final Map<Integer, List<Node>> stacksAtLabels = new HashMap<Integer, List<Node>>();
	/**
	 * Results of new instructions whose constructor has not been called yet.
	 */
	private final Set<Node> uninitialized = new HashSet<Node>();
	/**
	 * The variables introduced for stack entries, with their depth.
	 */
	private final Map<Node, Integer> stackVariables = new HashMap<Node, Integer>();
	private List<Node> stack = new ArrayList<Node>();
	private int bci;

	private MethodDecompiler(MethodInfo method) {
		this.method = method;
		this.code = method.getCode();
	}

	/**
	 * Decompiles the methods one after another, separated by an empty line.
	 */
	public static void decompile(MethodInfo[] methods, AnnotatedPrintStream out) {
		for (MethodInfo method : methods) {
			decompile(method, out);
			out.println();
		}
	}

	public static void decompile(MethodInfo method, AnnotatedPrintStream out) {
		out.setContext(method.getFullyQualifiedName());
		NodePrinter printer = new NodePrinter(out, method);
		if (method.getCode() == null) {
			printer.println(method + ";");
			return;
		}
		
		printer.println(method + " {");
		printer.startBlock();
		try {
			MethodDecompiler decompiler = new MethodDecompiler(method);
			decompiler.build();
			decompiler.print(printer);
		} catch (RuntimeException e) {
			printer.ensureLineStart();
			printer.println("// cannot decompile: " + e);
		}
		printer.endBlock();
		printer.println("}");
		printer.finishMethod();
	}

	private void print(NodePrinter printer) {
		for (Object statement : statements) {
			if (statement instanceof Node) {
				((Node)statement).printOn(printer, false);
				printer.println(comments.contains(statement) ? "" : ";");
			} else {
				printer.println((String)statement);
			}
		}
	}

	private void build() {
		for (ExceptionTableEntry entry : method.getExceptionTable()) {
			String label = labels.getOrDefault(entry.handlerPc, "L" + entry.handlerPc + ": // catch");
			String type = entry.catchType != null ? entry.catchType.replace('/', '.') : "any";
			if (!Arrays.asList(label.split(" ")).contains(type)) {
				labels.put(entry.handlerPc, label + " " + type);
			}
		}
		for (bci = 0; bci < code.length; bci += ByteCode.getSize(bci, method)) {
			int byteCode = code[bci] & 0xFF;
			if (byteCode >= 153 && byteCode <= 168 || byteCode >= 198 && byteCode <= 201) {
				labels.putIfAbsent(ByteCode.getBranchTarget(code, bci), "L" + ByteCode.getBranchTarget(code, bci) + ":");
			} else if (byteCode == ByteCode.TABLESWITCH || byteCode == ByteCode.LOOKUPSWITCH) {
				int[] cases = ByteCode.getSwitchCases(code, bci);
				for (int i = 0; i < cases.length; i += 2) { // the default target, then each case's
					labels.putIfAbsent(cases[i], "L" + cases[i] + ":");
				}
			}
		}
		
		boolean fallsThrough = true;
		for (bci = 0; bci < code.length; bci += ByteCode.getSize(bci, method)) {
			String label = labels.get(bci);
			if (label != null) {
				if (fallsThrough) {
					jumpTo(bci);
				}
				stack = new ArrayList<Node>(stacksAtLabels.getOrDefault(bci, new ArrayList<Node>()));
				statements.add(label);
				if (label.contains("// catch")) {
					stack.clear();
					push(new ConstantOp(new Type("Ljava/lang/Throwable;"), "$caught"));
				}
			} else if (!fallsThrough) {
				// code that no jump and no exception handler reaches
				comment("// " + ByteCode.getName(ByteCode.getByteCode(bci, method)));
				continue;
			}
			try {
				fallsThrough = step(code[bci] & 0xFF);
			} catch (RuntimeException e) {
				comment("// cannot decompile " + ByteCode.getName(ByteCode.getByteCode(bci, method)) + ": " + e);
				return;
			}
		}
	}

	/**
	 * Adds the statements of one instruction.
	 * 
	 * @return whether the next instruction can be reached from this one
	 */
	private boolean step(int byteCode) {
		if (byteCode == 1) {
			push(new ConstantOp(new Type(KINDS[4]), "null"));
		} else if (byteCode >= 2 && byteCode <= 8) {
			push(new ConstantOp(new Type("I"), String.valueOf(byteCode - 3)));
		} else if (byteCode >= 9 && byteCode <= 15) {
			String[] texts = { "0L", "1L", "0.0f", "1.0f", "2.0f", "0.0", "1.0" };
			push(new ConstantOp(new Type(KINDS[byteCode < 11 ? 1 : byteCode < 14 ? 2 : 3]), texts[byteCode - 9]));
		} else if (byteCode == 16 || byteCode == 17) {
			push(new ConstantOp(new Type("I"), String.valueOf(byteCode == 16 ? code[bci + 1] : ByteCode.s2(code, bci + 1))));
		} else if (byteCode >= 18 && byteCode <= 20) {
			ConstantPoolEntry entry = method.getCpEntry(byteCode == 18 ? ByteCode.u1(code, bci + 1) : ByteCode.u2(code, bci + 1));
			String[] types = { null, null, null, "I", "F", "J", "D", "Ljava/lang/Class;", "Ljava/lang/String;" };
			String type = entry.getType() < types.length && types[entry.getType()] != null ? types[entry.getType()] : KINDS[4];
			push(new ConstantOp(new Type(type), Disassembler.getConstant(entry)));
		} else if (byteCode >= 21 && byteCode <= 25) {
			load(byteCode - 21, ByteCode.u1(code, bci + 1));
		} else if (byteCode >= 26 && byteCode <= 45) {
			load((byteCode - 26) / 4, (byteCode - 26) % 4);
		} else if (byteCode >= 46 && byteCode <= 53) {
			Node index = pop();
			Node array = pop();
			push(new ArrayOp(new Type(KINDS[byteCode - 46]), ArrayOp.LOAD), array, index);
		} else if (byteCode >= 54 && byteCode <= 58) {
			store(ByteCode.u1(code, bci + 1));
		} else if (byteCode >= 59 && byteCode <= 78) {
			store((byteCode - 59) % 4);
		} else if (byteCode >= 79 && byteCode <= 86) {
			Node value = pop();
			Node index = pop();
			Node array = pop();
			statement(node(new ArrayOp(new Type(KINDS[byteCode - 79]), ArrayOp.STORE), array, index, value), -1);
		} else if (byteCode == 87 || byteCode == 88) {
			// pop, pop2: a dropped value with effects, such as a call's result, becomes a statement
			for (int count = byteCode == 87 || isWide(peek(0)) ? 1 : 2; count > 0; count--) {
				Node value = pop();
				if (!isSimple(value)) {
					statement(value, -1);
				}
			}
		} else if (byteCode >= 89 && byteCode <= 95) {
			duplicate(byteCode);
		} else if (byteCode >= 96 && byteCode <= 115) {
			Node right = pop();
			push(new BinaryOp(new Type(KINDS[(byteCode - 96) % 4]), OPERATORS[(byteCode - 96) / 4]), pop(), right);
		} else if (byteCode >= 116 && byteCode <= 119) {
			push(new UnaryOp(new Type(KINDS[byteCode - 116]), "-", ""), pop());
		} else if (byteCode >= 120 && byteCode <= 131) {
			Node right = pop();
			push(new BinaryOp(new Type(KINDS[(byteCode - 120) % 2]), OPERATORS[5 + (byteCode - 120) / 2]), pop(), right);
		} else if (byteCode == 132) {
			increment(ByteCode.u1(code, bci + 1), code[bci + 2]);
		} else if (byteCode >= 133 && byteCode <= 147) {
			Type type = new Type(KINDS[CONVERSIONS[byteCode - 133]]);
			push(new UnaryOp(type, "(" + type + ") ", ""), pop());
		} else if (byteCode >= 148 && byteCode <= 152) {
			Node right = pop();
			push(new BinaryOp(new Type("I"), "cmp"), pop(), right);
		} else if (byteCode >= 153 && byteCode <= 166 || byteCode == 198 || byteCode == 199) {
			branch(byteCode);
		} else if (byteCode == 167 || byteCode == 200) {
			int target = ByteCode.getBranchTarget(code, bci);
			jumpTo(target);
			statement(node(new ControlOp("goto L" + target, "")), -1);
			return false;
		} else if (byteCode == ByteCode.TABLESWITCH || byteCode == ByteCode.LOOKUPSWITCH) {
			int[] cases = ByteCode.getSwitchCases(code, bci);
			Node value = pop();
			StringBuilder suffix = new StringBuilder(") {");
			for (int i = 1; i < cases.length; i += 2) {
				suffix.append(" case ").append(cases[i]).append(": goto L").append(cases[i + 1]).append(';');
				jumpTo(cases[i + 1]);
			}
			jumpTo(cases[0]);
			Node statement = node(new ControlOp("switch (", suffix + " default: goto L" + cases[0] + "; }"), value);
			statement(statement, -1);
			comments.add(statement);
			return false;
		} else if (byteCode >= 172 && byteCode <= 176) {
			Node value = pop();
			if (method.signature.endsWith(")Z")) {
				value.getOp().makeBoolean();
			}
			statement(node(new ControlOp("return ", ""), value), -1);
			return false;
		} else if (byteCode == 177) {
			statement(node(new ControlOp("return", "")), -1);
			return false;
		} else if (byteCode >= 178 && byteCode <= 181) {
			ConstantPoolEntry field = method.getCpEntry(ByteCode.u2(code, bci + 1));
			boolean isStatic = byteCode <= 179;
			boolean isAssign = byteCode == 179 || byteCode == 181;
			Node value = isAssign ? pop() : null;
			Node object = isStatic ? null : pop();
			Node[] children = isStatic ? (isAssign ? new Node[] { value } : new Node[0])
					: (isAssign ? new Node[] { object, value } : new Node[] { object });
			FieldOp op = new FieldOp(new Type(field.getReferenceType()), new Type(asDescriptor(field.getReferenceClass())),
					field.getReferenceName(), isStatic, isAssign);
			if (isAssign) {
				statement(node(op, children), -1);
			} else {
				push(op, children);
			}
		} else if (byteCode >= 182 && byteCode <= 186) {
			invoke(byteCode, method.getCpEntry(ByteCode.u2(code, bci + 1)));
		} else if (byteCode == 187) {
			ConstantPoolEntry clazz = method.getCpEntry(ByteCode.u2(code, bci + 1));
			Node node = push(new ConstantOp(new Type(asDescriptor(clazz.getString())), "new " + clazz.getExternalClass()));
			uninitialized.add(node);
		} else if (byteCode == 188) {
			push(new ArrayOp(new Type("[" + ByteCode.NEWARRAY_TYPES.charAt(code[bci + 1] - 4)), ArrayOp.NEW), pop());
		} else if (byteCode == 189 || byteCode == 197) {
			String type = asDescriptor(method.getCpEntry(ByteCode.u2(code, bci + 1)).getString());
			Node[] lengths = new Node[byteCode == 189 ? 1 : ByteCode.u1(code, bci + 3)];
			for (int i = lengths.length - 1; i >= 0; i--) {
				lengths[i] = pop();
			}
			push(new ArrayOp(new Type(byteCode == 189 ? "[" + type : type), ArrayOp.NEW), lengths);
		} else if (byteCode == 190) {
			push(new ArrayOp(new Type("I"), ArrayOp.LENGTH), pop());
		} else if (byteCode == 191) {
			statement(node(new ControlOp("throw ", ""), pop()), -1);
			return false;
		} else if (byteCode == 192 || byteCode == 193) {
			ConstantPoolEntry clazz = method.getCpEntry(ByteCode.u2(code, bci + 1));
			push(byteCode == 192 ? new UnaryOp(new Type(asDescriptor(clazz.getString())), "(" + clazz.getExternalClass() + ") ", "")
					: new UnaryOp(new Type("Z"), "", " instanceof " + clazz.getExternalClass()), pop());
		} else if (byteCode == 194 || byteCode == 195) {
			statement(node(new ControlOp(ByteCode.getName(byteCode) + "(", ")"), pop()), -1);
		} else if (byteCode == ByteCode.WIDE) {
			int widened = code[bci + 1] & 0xFF;
			int slot = ByteCode.u2(code, bci + 2);
			if (widened >= 21 && widened <= 25) {
				load(widened - 21, slot);
			} else if (widened >= 54 && widened <= 58) {
				store(slot);
			} else if (widened == 132) {
				increment(slot, ByteCode.s2(code, bci + 4));
			} else {
				comment("// " + ByteCode.getName(ByteCode.getByteCode(bci, method)));
				return false;
			}
		} else if (byteCode == 168 || byteCode == 201) {
			// jsr: the subroutine starts with the return address on the stack
			int target = ByteCode.getBranchTarget(code, bci);
			List<Node> subroutineStack = new ArrayList<Node>(stack);
			subroutineStack.add(node(new ConstantOp(new Type(KINDS[4]), "$return")));
			stacksAtLabels.putIfAbsent(target, subroutineStack);
			comment("// " + ByteCode.getName(byteCode) + " L" + target);
		} else if (byteCode != 0) {
			// ret and unknown opcodes
			comment("// " + ByteCode.getName(byteCode));
			return byteCode != 169; // ret does not fall through
		}
		return true;
	}

	private void load(int kind, int slot) {
		LocalVariableTableEntry entry = method.getVariableEntry(bci, slot);
		push(new LocalVarValueOp(new Type(entry != null ? entry.type : KINDS[kind]), slot));
	}

	private void store(int slot) {
		statement(node(new LocalVarAssignOp(slot), pop()), slot);
	}

	private void increment(int slot, int increment) {
		Node value = node(new LocalVarValueOp(new Type("I"), slot));
		Node constant = node(new ConstantOp(new Type("I"), String.valueOf(Math.abs(increment))));
		statement(node(new LocalVarAssignOp(slot), node(new BinaryOp(new Type("I"), increment < 0 ? "-" : "+"), value, constant)), slot);
	}

	private void branch(int byteCode) {
		Node condition;
		if (byteCode >= 159 && byteCode <= 166) {
			Node right = pop();
			condition = node(new BinaryOp(new Type("Z"), CONDITIONS[(byteCode - 159) % 6]), pop(), right);
		} else if (byteCode >= 198) {
			condition = node(new BinaryOp(new Type("Z"), byteCode == 198 ? "==" : "!="), pop(), node(new ConstantOp(new Type(KINDS[4]), "null")));
		} else {
			Node value = pop();
			String operator = CONDITIONS[byteCode - 153];
			if (value.getOp() instanceof BinaryOp && ((BinaryOp)value.getOp()).getOperator().equals("cmp")) {
				condition = node(new BinaryOp(new Type("Z"), operator), value.getChild(0), value.getChild(1));
			} else {
				condition = node(new BinaryOp(new Type("Z"), operator), value, node(new ConstantOp(new Type("I"), "0")));
			}
		}
		int target = ByteCode.getBranchTarget(code, bci);
		jumpTo(target);
		statement(node(new ControlOp("if (", ") goto L" + target), condition), -1);
	}

	private void invoke(int byteCode, ConstantPoolEntry called) {
		String name = byteCode == 186 ? called.getMethodNameOfInvokeDynamic() : called.getReferenceName();
		String signature = byteCode == 186 ? called.getMethodSigOfInvokeDynamic() : called.getReferenceType();
		int parameters = Type.createTypes(signature.substring(1, signature.lastIndexOf(')'))).length;
		boolean hasReceiver = byteCode != 184 && byteCode != 186;
		Node[] children = new Node[parameters + (hasReceiver ? 1 : 0)];
		for (int i = children.length - 1; i >= 0; i--) {
			children[i] = pop();
		}
		
		NodeOp op;
		if (byteCode == 183 && name.equals("<init>")) {
			Node receiver = children[0];
			if (uninitialized.remove(receiver)) {
				// new X; dup; <arguments>; invokespecial X.<init>: every copy of the new value
				// becomes the constructor call
				Node call = node(new NewCallOp(signature), children);
				boolean isUsed = false;
				for (int i = 0; i < stack.size(); i++) {
					if (stack.get(i) == receiver) {
						stack.set(i, call);
						isUsed = true;
					}
				}
				if (!isUsed) {
					statement(call, -1);
				}
				return;
			}
			boolean isThis = called.getReferenceClass().equals(method.className);
			children[0] = node(new ConstantOp(new Type(asDescriptor(called.getReferenceClass())), isThis ? "this" : "super"));
			op = new NewCallOp(signature);
		} else if (hasReceiver) {
			op = new VirtualCallOp(name, signature);
		} else {
			// invokedynamic shows as a call of its name on the pseudo class invokedynamic
			String clazz = byteCode == 186 ? "invokedynamic" : called.getReferenceClass();
			op = new StaticCallOp(new Type(asDescriptor(clazz)), name, signature);
		}
		
		if (op.getType().isVoid()) {
			statement(node(op, children), -1);
		} else {
			push(op, children);
		}
	}

	/**
	 * dup, dup_x1, dup_x2, dup2, dup2_x1, dup2_x2 and swap, with long and double values taking
	 * two words.
	 */
	private void duplicate(int byteCode) {
		spill(node -> !isSimple(node));
		if (byteCode == 95) {
			Node top = pop();
			Node next = pop();
			stack.add(top);
			stack.add(next);
			return;
		}
		// the number of entries copied (dup2 copies one long or double, or two others), and how
		// many entries the copies go below (_x2 forms: one long or double, or two others)
		int copied = byteCode >= 92 && !isWide(peek(0)) ? 2 : 1;
		int below = byteCode == 89 || byteCode == 92 ? 0 : byteCode == 90 || byteCode == 93 || isWide(peek(copied)) ? 1 : 2;
		List<Node> copies = new ArrayList<Node>(stack.subList(stack.size() - copied, stack.size()));
		stack.addAll(stack.size() - copied - below, copies);
	}

	/**
	 * Stores the stack entries into the variables s<depth> before a jump to target, and records
	 * them as the stack at target.
	 */
	private void jumpTo(int target) {
		spill(node -> true);
		stacksAtLabels.putIfAbsent(target, new ArrayList<Node>(stack));
	}

	/**
	 * Stores the stack entries that match into variables s<depth>; results of new stay as they are.
	 */
	private void spill(Predicate<Node> matches) {
		for (int i = 0; i < stack.size(); i++) {
			Node value = stack.get(i);
			if (uninitialized.contains(value) || Integer.valueOf(i).equals(stackVariables.get(value)) || !matches.test(value)) {
				continue;
			}
			Node variable = new Node(new ConstantOp(value.getOp().getType(), "s" + i), -1);
			stackVariables.put(variable, i);
			statements.add(new Node(new BinaryOp(value.getOp().getType(), "="), value.getBci(), variable, value));
			for (int j = i; j < stack.size(); j++) {
				if (stack.get(j) == value) {
					stack.set(j, variable);
				}
			}
		}
	}

	/**
	 * Adds a statement. Stack entries with effects are first stored into variables, and so are
	 * those that read the local variable slot the statement writes (-1 for none).
	 */
	private void statement(Node node, int slot) {
		spill(value -> !isSimple(value) || readsSlot(value, slot));
		node.getOp().simplify(node, method);
		statements.add(node);
	}

	private void comment(String text) {
		Node comment = node(new ConstantOp(new Type("V"), text));
		comments.add(comment);
		statements.add(comment);
	}

	private boolean isSimple(Node node) {
		return node.getOp() instanceof ConstantOp || node.getOp() instanceof LocalVarValueOp || uninitialized.contains(node);
	}

	private static boolean readsSlot(Node node, int slot) {
		if (node.getOp() instanceof LocalVarValueOp && ((LocalVarValueOp)node.getOp()).getSlot() == slot) {
			return true;
		}
		for (int i = 0; i < node.getNrOfChildren(); i++) {
			if (readsSlot(node.getChild(i), slot)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isWide(Node node) {
		String type = node.getOp().getType().getTypes()[0];
		return type.equals("J") || type.equals("D");
	}

	private static String asDescriptor(String className) {
		return className.startsWith("[") ? className : "L" + className + ";";
	}

	private Node node(NodeOp op, Node... children) {
		return new Node(op, bci, children);
	}

	private Node push(NodeOp op, Node... children) {
		Node node = node(op, children);
		stack.add(node);
		return node;
	}

	private Node pop() {
		if (stack.isEmpty()) {
			throw new IllegalStateException("operand stack underflow");
		}
		return stack.remove(stack.size() - 1);
	}

	private Node peek(int depth) {
		if (stack.size() <= depth) {
			throw new IllegalStateException("operand stack underflow");
		}
		return stack.get(stack.size() - 1 - depth);
	}
}
