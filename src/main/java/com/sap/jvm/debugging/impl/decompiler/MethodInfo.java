package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.debugging.impl.decompiler.ast.Type;
import com.sap.jvm.jdi.Method;

/**
 * This combined bean of class method_info and class Code_attribute
 * provides access to the ConstantPool through getCpEntry().
 */
public class MethodInfo {
	// method_info fields
	public final String className;
	public final String name;
	public final String signature;
	/**
	 * Access flags packed as class-file bits; every is... test below masks a single bit of this
	 * value.
	 */
	private final int accessFlags;
	
	// Code_attribute fields
	private final int maxStackSize;
	private final int maxLocals;
	private final byte[] code;
	
	// constant pool and exception table
	private final ConstantPoolEntry[] cp;
	private final ExceptionTableEntry[] exceptions;
	
	// LocalVariableTable_attribute fields
	private final LocalVariableTableEntry[] variables;
	
	// Exceptions_attribute fields
	private final String[] thrownExceptions;

	/**
	 * Creates a MethodInfo from the given method data.
	 */
	public MethodInfo(String className, String name, String signature, int accessFlags,
			 int maxStackSize, int maxLocals, byte[] code, ConstantPoolEntry[] cp,
			 ExceptionTableEntry[] exceptions, LocalVariableTableEntry[] variables, String[] thrownExceptions) {
		this.className = className;
		this.name = name;
		this.signature = signature;
		this.accessFlags = accessFlags;
		
		this.maxStackSize = maxStackSize;
		this.maxLocals = maxLocals;
		this.code = code;
		this.cp = cp;
		this.exceptions = exceptions;
		this.variables = variables;
		
		this.thrownExceptions = thrownExceptions;
	}
	
	public MethodInfo(Method method, ConstantPoolEntry[] cp) {
		// The Method gives a dotted type name, which is stored in slash form; getClassName,
		// getFullyQualifiedName and toString turn the slashes back into dots.
		this.className = method.declaringType().name().replace('.', '/');
		this.name = method.name();
		this.signature = method.signature();
		
		// access flags as defined in the class file format
		int permissionAttributes = 0;
		permissionAttributes |= method.isPublic() ? 0x0001 : 0;
		permissionAttributes |= method.isPrivate() ? 0x0002 : 0;
		permissionAttributes |= method.isProtected() ? 0x0004 : 0;
		// Bit 0x0800 is never set on this path, so isStrictFP is always false for objects built
		// from a Method.
		this.accessFlags = permissionAttributes
				| ( method.isStatic() ? 0x0008 : 0 )
				| ( method.isFinal() ? 0x0010 : 0)
				| ( method.isSynchronized() ? 0x0020 : 0)
				| ( method.isVarArgs() ? 0x0080 : 0)
				| ( method.isNative() ? 0x0100 : 0 )
				| ( method.isAbstract() ? 0x0400 : 0 );
		
		// A Method supplies no stack or local limits, so both getters return 0 for objects built
		// this way.
		this.maxStackSize = 0;
		this.maxLocals = 0;
		this.code = method.isAbstract() || method.isNative() ? null : method.bytecodes(); // null as in a class file
		this.cp = cp;
		
		int[] exceptionTable = method.getRawExceptionTable();
		// The raw table holds four ints per handler: start, end, handler and catch-type pool
		// index; a length of 8 gives two entries.
		this.exceptions = new ExceptionTableEntry[exceptionTable.length / 4];
		for (int i = 0; i < exceptions.length; i++) {
			int tableOffset = i * 4;
			int catchType = exceptionTable[tableOffset + 3];
			// Catch-type index 0 is not looked up in the pool and becomes a null type, the
			// class-file form of a handler that catches everything.
			String type = catchType != 0 ? cp[catchType].getString() : null;
			exceptions[i] = new ExceptionTableEntry(exceptionTable[tableOffset], exceptionTable[tableOffset + 1],
							exceptionTable[tableOffset + 2], type);
		}
		
		Object[] variableTable = method.getRawVariableTable();
		// Five objects per variable: start pc, length, slot, name and type, with the last two
		// turned into strings through toString.
		this.variables = new LocalVariableTableEntry[variableTable.length / 5];
		for (int i = 0; i < variables.length; i++) {
			int tableOffset = i * 5;
			int startPc = (Integer)variableTable[tableOffset + 0];
			int length = (Integer)variableTable[tableOffset + 1];
			int slot = (Integer)variableTable[tableOffset + 2];
			String name = variableTable[tableOffset + 3].toString();
			String type = variableTable[tableOffset + 4].toString();
			this.variables[i] = new LocalVariableTableEntry(startPc, length, name, type, slot);
		}
		
		// A Method supplies no thrown exceptions here, so toString writes no throws clause for
		// such objects.
		thrownExceptions = new String[0];
	}
	
	public int getMaxStackSize() {
		return maxStackSize;
	}
	
	public int getMaxLocals() {
		return maxLocals;
	}
	
	public byte[] getCode() {
		return code;
	}
	
	/**
	 * The index is used directly as the array position, matching class-file constant-pool
	 * numbering.
	 */
	public ConstantPoolEntry getCpEntry(int index) {
		return cp[index];
	}
	
	public ExceptionTableEntry[] getExceptionTable() {
		return exceptions;
	}

	public boolean isPublic() {
		return (accessFlags & 0x0001) != 0;
	}

	public boolean isPrivate() {
		return (accessFlags & 0x0002) != 0;
	}

	public boolean isProtected() {
		return (accessFlags & 0x0004) != 0;
	}

	public boolean isPackagePrivate() {
		return !isPublic() && !isPrivate() && !isProtected();
	}
	
	public boolean isStatic() {
		return (accessFlags & 0x0008) != 0;
	}

	public boolean isFinal() {
		return (accessFlags & 0x0010) != 0;
	}

	public boolean isSynchronized() {
		return (accessFlags & 0x0020) != 0;
	}

	public boolean hasVarArgs() {
		return (accessFlags & 0x0080) != 0;
	}

	public boolean isNative() {
		return (accessFlags & 0x0100) != 0;
	}

	public boolean isAbstract() {
		return (accessFlags & 0x0400) != 0;
	}

	public boolean isStrictFP() {
		return (accessFlags & 0x0800) != 0;
	}

	public String getClassName() {
		return this.className.replace('/', '.');
	}
	
	/**
	 * @param bci the current BCI
	 * @param slot the local variable slot number
	 * @return the name of the variable at the given BCI and with the given slot number
	 */
	public String getVariableName(int bci, int slot) {
		// When no table entry covers this slot at this bci, a synthetic name is built from the
		// slot number instead.
		LocalVariableTableEntry entry = getVariableEntry(bci, slot);
		if (entry != null) {
			return entry.name;
		} else if (isStatic()) {
			// Static methods have no this in slot 0, so numbering shifts by one: a static method's
			// slot 0 gives "v1", just as an instance method's slot 1 does.
			return "v" + (slot + 1);
		} else if (slot == 0) {
			return "this";
		} else {
			return "v" + slot;
		}
	}
	
	/**
	 * @param bci the current BCI
	 * @param slot the local variable slot number
	 * @return the {@link LocalVariableTableEntry} of the variable at the given BCI and with the given slot
	 *         number or <code>null</code> if such an entry cannot be found
	 */
	public LocalVariableTableEntry getVariableEntry(int bci, int slot) {
		// find local variable table entry
		for (LocalVariableTableEntry entry : variables) {
			// Ranges are half-open: an entry with startPc 10 and length 5 covers bci 10 through
			// 14.
			if (entry.slot == slot && bci >= entry.startPc && bci < entry.startPc + entry.length) {
				return entry;
			}
		}
		
		// For store instructions the variable's range may only start
		// at the instruction following the store.
		int byteCode = ByteCode.getByteCode(bci, this);
		switch (byteCode) {
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
				// Checks the bci of the next instruction: a store at bci 10 of size 2 checks bci
				// 12, so an entry starting at 12 now matches.
				int realBci = bci + ByteCode.getSize(bci, this);
				
				for (LocalVariableTableEntry entry : variables) {
					if (entry.slot == slot && realBci >= entry.startPc && realBci < entry.startPc + entry.length) {
						return entry;
					}
				}
		}
		
		return null;
	}

	public String getFullyQualifiedName() {
		// The static initializer is rendered as "Class.static", with no parameter list or return
		// type.
		if ("<clinit>".equals(name)) {
			return className.replace('/', '.') + ".static";
		}
		
		StringBuilder result = new StringBuilder();
		
		result.append(className.replace('/', '.')).append('.');
		
		// The last ')' ends the parameter list; everything after it is the return descriptor.
		int closingParenthesis = signature.lastIndexOf(')');
		assert signature.charAt(0) == '(' && closingParenthesis > 0;
		String returnType = signature.substring(closingParenthesis + 1);
		
		String methodName = name;
		String returnTypeAppendix = "";
		if ("<init>".equals(name)) {
			int lastSlash = className.lastIndexOf('/');
			// Constructors are shown under the simple class name and get no return part: "a/b/C"
			// gives lastSlash 3 and "C", while a name with no slash is used whole.
			methodName = lastSlash > 0 ? className.substring(lastSlash + 1) : className;
		} else {
			returnTypeAppendix = ":" + new Type(returnType);
		}
		
		result.append(methodName).append('(');
		result.append(getFormattedSignature());
		result.append(')');
		result.append(returnTypeAppendix);
		
		return result.toString();
	}
	
	private String getFormattedSignature() {
		int closingParenthesis = signature.lastIndexOf(')');
		// Only the text between the parentheses is parsed, so "()" yields no types and an empty
		// string.
		Type[] parameterTypes = Type.createTypes(signature.substring(1, closingParenthesis));
		
		if (parameterTypes.length == 0) {
			return "";
		}
		
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < parameterTypes.length; i++) {
			if (i != 0) {
				result.append(", ");
			}
			// For varargs the last parameter's text loses its final two characters and gets "..."
			// instead; this relies on Type rendering that array parameter with a two-character
			// suffix.
			if (i == parameterTypes.length - 1 && hasVarArgs()) {
				String type = parameterTypes[i].toString();
				result.append(type.subSequence(0, type.length() - 2)).append("...");
			} else {
				result.append(parameterTypes[i]);
			}
		}
		return result.toString();
	}

	/**
	 * Gives the raw-name form only for initializers, such as "a.b.C.<init>(...):void"; every other
	 * method yields null, so callers must check.
	 */
	public String getAlternativeFullyQualifiedName() {
		if ("<clinit>".equals(name)) {
			return className.replace('/', '.') + "." + name + "():void";
		} else if ("<init>".equals(name)) {
			return className.replace('/', '.') + "." + name + "(" + getFormattedSignature() + "):void";
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		if (isPublic()) {
			result.append("public ");
		} else if (isPrivate()) {
			result.append("private ");
		} else if (isProtected()) {
			result.append("protected ");
		} else {
			assert isPackagePrivate();
		}
		
		if (isAbstract()) {
			result.append("abstract ");
		}
		if (isStatic()) {
			result.append("static ");
		}
		if (isFinal()) {
			result.append("final ");
		}
		if (isSynchronized()) {
			result.append("synchronized ");
		}
		if (isNative()) {
			result.append("native ");
		}
		if (isStrictFP()) {
			result.append("strictfp ");
		}
		
		// A static initializer stops after its modifiers, and the space that follows the last
		// modifier is removed.
		if ("<clinit>".equals(name)) {
			if (result.charAt(result.length() - 1) == ' ') {
				result.setLength(result.length() - 1);
			}
		} else {
			int closingParenthesis = signature.lastIndexOf(')');
			assert signature.charAt(0) == '(' && closingParenthesis > 0;
			String returnType = signature.substring(closingParenthesis + 1);
			Type[] parameterTypes = Type.createTypes(signature.substring(1, closingParenthesis));
			
			String methodName = name;
			if ("<init>".equals(name)) {
				int lastSlash = className.lastIndexOf('/');
				methodName = lastSlash > 0 ? className.substring(lastSlash + 1) : className;
			} else {
				result.append(new Type(returnType)).append(" ");
			}
			result.append(methodName).append('(');
			
			int slot = isStatic() ? 0 : 1;
			for (int i = 0; i < parameterTypes.length; i++) {
				if (i != 0) {
					result.append(", ");
				}
				if (i == parameterTypes.length - 1 && hasVarArgs()) {
					String type = parameterTypes[i].toString();
					result.append(type.subSequence(0, type.length() - 2)).append("...");
				} else {
					result.append(parameterTypes[i]);
				}
				
				// Instance methods skip slot 0, taken to be this; a parameter's name is that of the
				// table entry for its slot at bci 0, and is left out when there is none.
				for (LocalVariableTableEntry variable : variables) {
					if (variable.slot == slot && variable.startPc == 0) {
						result.append(' ').append(variable.name);
						break;
					}
				}
				slot += "J".equals(parameterTypes[i].getTypes()[0]) || "D".equals(parameterTypes[i].getTypes()[0]) ? 2 : 1;
			}
			result.append(')');
			
			// The first exception is preceded by " throws " and later ones by commas, with slashes
			// turned into dots.
			for (int i = 0; i < thrownExceptions.length; i++) {
				if (i == 0) {
					result.append(" throws ");
				} else {
					result.append(", ");
				}
				result.append(thrownExceptions[i].replace('/', '.'));
			}
		}
		
		return result.toString();
	}

}
