/*
 * Reads one entry of a class file constant pool and later turns its index references into names
 * and strings. The constructor reads a tag byte and that tag's payload; Utf8 and numeric entries
 * are final at once, while the other kinds hold indexes until resolve is called with the whole
 * pool array. The getters read the resolved form, so for reference kinds resolve must run first.
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.io.DataInput;
import java.io.IOException;

public class ConstantPoolEntry {
    /**
     * Tag values from the class file format; any other tag makes the constructor throw an
     * IOException.
     */
    public static final int CONSTANT_Utf8 = 1;
    public static final int CONSTANT_Integer = 3;
    public static final int CONSTANT_Float = 4;
    public static final int CONSTANT_Long = 5;
    public static final int CONSTANT_Double = 6;
    public static final int CONSTANT_Class = 7;
    public static final int CONSTANT_String = 8;
    public static final int CONSTANT_Fieldref = 9;
    public static final int CONSTANT_Methodref = 10;
    public static final int CONSTANT_InterfaceMethodref = 11;
    public static final int CONSTANT_NameAndType = 12;
    public static final int CONSTANT_MethodHandle = 15;
    public static final int CONSTANT_MethodType = 16;
    public static final int CONSTANT_InvokeDynamic = 18;

    /**
     * Read with readByte, so it is signed; error messages mask it with 0xFF to show 0 to 255.
     */
    private final int type;
    /**
     * A literal, one index or an IndexPair; its box type must match the cast in resolve, e.g.
     * Integer for Class and String, Character for MethodType.
     */
    private final Object unresolvedValue;
    /**
     * Null until resolve fills it, except for Utf8 and numeric entries, which get their value in
     * the constructor; a non-null value makes resolve return at once.
     */
    private Object resolvedValue;

    public ConstantPoolEntry(DataInput di) throws IOException {
        // The stream must sit at an entry's tag; each case consumes exactly that entry's bytes so
        // the next entry can be read right after.
        type = di.readByte();
        switch (type) {
            case CONSTANT_Utf8:
                unresolvedValue = di.readUTF();
                resolvedValue = unresolvedValue;
                break;
            case CONSTANT_Integer:
                unresolvedValue = di.readInt();
                resolvedValue = unresolvedValue;
                break;
            case CONSTANT_Float:
                unresolvedValue = di.readFloat();
                resolvedValue = unresolvedValue;
                break;
            case CONSTANT_Long:
                unresolvedValue = di.readLong();
                resolvedValue = unresolvedValue;
                break;
            case CONSTANT_Double:
                unresolvedValue = di.readDouble();
                resolvedValue = unresolvedValue;
                break;
            case CONSTANT_Class:
            case CONSTANT_String:
                // The two-byte unsigned index is read as a char and widened to int, so the box is
                // the Integer that resolve casts to.
                unresolvedValue = (int)di.readChar();
                break;
            case CONSTANT_Fieldref:
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
            case CONSTANT_NameAndType:
                // Ref kinds keep the class index and the NameAndType index; NameAndType keeps the
                // name index and the descriptor index.
                unresolvedValue = new IndexPair(di.readChar(), di.readChar());
                break;
            case CONSTANT_MethodHandle:
                // One byte of reference kind, then the index of the referenced field or method
                // entry.
                unresolvedValue = new IndexPair(di.readByte(), di.readChar());
                break;
            case CONSTANT_MethodType:
                unresolvedValue = di.readChar();
                break;
            case CONSTANT_InvokeDynamic:
                unresolvedValue = new IndexPair(di.readChar(), di.readChar());
                break;
            default:
                throw new IOException("Unknown constant pool type " + (type & 0xFF));
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Valid for Utf8 entries and for resolved Class, String and MethodType entries, whose value is
     * a String; other kinds fail the cast.
     */
    public String getString() {
        assert resolvedValue != null;
        return (String)resolvedValue;
    }

    /**
     * Wraps a Class entry's internal name as an object descriptor, e.g. java/lang/String gives
     * Ljava/lang/String;; other entries return their string unchanged.
     */
    public String asFieldDescriptor() {
        if (type == CONSTANT_Class) {
            // Handle as class type
            return "L" + getString() + ";";
        }
        return getString();
    }

    public String getExternalClass() {
        return getExternalClass(getString());
    }

    public static String getExternalClass(String internal) {
        int pos = internal.lastIndexOf('[');
        if (pos < 0) return internal.replace('/', '.'); // a class name, not a descriptor
        // lastIndexOf returns -1 when there is no '[', so dim is 0 and the whole string is kept.
        int dim = pos + 1;
        String internalType = internal.substring(pos + 1);

        String externalType = null;
        switch (internalType.charAt(0)) {
            case 'B': externalType = "byte"; break;
            case 'C': externalType = "char"; break;
            case 'D': externalType = "double"; break;
            case 'F': externalType = "float"; break;
            case 'I': externalType = "int"; break;
            case 'J': externalType = "long"; break;
            case 'L':
                // Drops the leading L and the trailing ; and turns '/' into '.'.
                externalType = internalType.substring(1, internalType.length() - 1).replace('/', '.');
                break;
            case 'S': externalType = "short"; break;
            case 'V': externalType = "void"; break;
            case 'Z': externalType = "boolean"; break;
            default:
                if (dim > 0) {
                    // this will be component type L.../;
                    internalType = internalType.substring(1, internalType.length() - 1);
                }
                externalType = internalType.replace('/', '.');
                break;
        }

        for (int i = 0; i < dim; ++i) {
            externalType += "[]";
        }

        return externalType;
    }

    /**
     * Only for Integer, Float, Long and Double entries, whose raw value is the boxed number.
     */
    public Number getNumericValue() {
        return (Number)unresolvedValue;
    }

    /**
     * Reference entries resolve to (class, (name, descriptor)); these three getters pick from that
     * nesting.
     */
    public String getReferenceClass() {
        return (String)((ObjectPair)resolvedValue).first;
    }

    public String getReferenceName() {
        return (String)((ObjectPair)((ObjectPair)resolvedValue).second).first;
    }

    public String getReferenceType() {
        return (String)((ObjectPair)((ObjectPair)resolvedValue).second).second;
    }

    /**
     * A resolved NameAndType is the pair (name, descriptor).
     */
    public String getNameOfNameAndType() {
        return (String)((ObjectPair)resolvedValue).first;
    }

    public String getTypeOfNameAndType() {
        return (String)((ObjectPair)resolvedValue).second;
    }

    /**
     * A resolved InvokeDynamic is (bootstrap index, (name, descriptor)), the same nesting as a
     * reference, so the reference getters can read its name and descriptor.
     */
    public String getMethodNameOfInvokeDynamic() {
        return getReferenceName();
    }

    public String getMethodSigOfInvokeDynamic() {
        return getReferenceType();
    }

    public String getMethodOfInvokeDynamic() {
        return getMethodNameOfInvokeDynamic() + getMethodSigOfInvokeDynamic();
    }

    public int getBoostrapMethodIndexOfInvokeDynamic() {
        return (Integer)((ObjectPair)resolvedValue).first;
    }

    /**
     * Resolving referenced entries first wherever their resolved form is needed. It is idempotent
     * through the null check, and Utf8 and numeric entries return at once. Indexes are used
     * directly as array positions, so pool must be laid out by class file index.
     */
    public void resolve(ConstantPoolEntry[] pool) {
        if (resolvedValue != null) {
            return;
        }

        switch (type) {
            case CONSTANT_Class:
            case CONSTANT_String:
                // The target is a Utf8 entry, already resolved in its constructor, so no recursive
                // resolve is needed.
                resolvedValue = pool[(Integer) unresolvedValue].getString();
                break;
            case CONSTANT_Fieldref:
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
                IndexPair pair = (IndexPair)unresolvedValue;
                // Both targets are resolved first; the Class entry then yields its name and the
                // NameAndType its name and descriptor.
                pool[pair.first].resolve(pool);
                pool[pair.second].resolve(pool);
                String className = pool[pair.first].getString();
                String nameString = pool[pair.second].getNameOfNameAndType();
                String typeString = pool[pair.second].getTypeOfNameAndType();
                resolvedValue = new ObjectPair(className, new ObjectPair(nameString, typeString));
                break;
            case CONSTANT_NameAndType:
                pair = (IndexPair)unresolvedValue;
                nameString = pool[pair.first].getString();
                typeString = pool[pair.second].getString();
                resolvedValue = new ObjectPair(nameString, typeString);
                break;
            case CONSTANT_MethodType:
                char index = (Character)unresolvedValue;
                resolvedValue = pool[index].getString();
                break;
            case CONSTANT_MethodHandle:
                IndexPair methodHandle = (IndexPair)unresolvedValue;
                // The kind, 1 to 9, selects the text prefix; any other kind throws a
                // RuntimeException.
                int kind = methodHandle.first;
                int refIndex = methodHandle.second;
                // The referenced ref entry is resolved first so its (class, (name, descriptor))
                // nesting can be read.
                pool[refIndex].resolve(pool);
                String handleClass = (String)((ObjectPair)pool[refIndex].resolvedValue).first;
                String handleName = (String)((ObjectPair)((ObjectPair)pool[refIndex].resolvedValue).second).first;
                String handleType = (String)((ObjectPair)((ObjectPair) pool[refIndex].resolvedValue).second).second;
                String op;
                switch (kind) {
                    case 1:
                        op = "getfield " + handleType + " " + handleClass + "." + handleName;
                        break;
                    case 2:
                        op = "getstatic " + handleType + " " + handleClass + "." + handleName;
                        break;
                    case 3:
                        op = "putfield " + handleType + " " + handleClass + "." + handleName;
                        break;
                    case 4:
                        op = "putstatic " + handleType + " " + handleClass + "." + handleName;
                        break;
                    case 5:
                        op = "invokevirtual " + handleClass + "." + handleName + handleType;
                        break;
                    case 6:
                        op = "invokestatic " + handleClass + "." + handleName + handleType;
                        break;
                    case 7:
                        op = "invokespecial " + handleClass + "." + handleName + handleType;
                        break;
                    case 8:
                        op = "new_invokespecial " + handleClass + "." + handleName + handleType;
                        break;
                    case 9:
                        op = "invokeinterface " + handleClass + "." + handleName + handleType;
                        break;
                    default:
                        throw new RuntimeException("Unresolvable method handle kind " + kind);
                }
                // A method handle resolves to one display string, not a pair, so the reference
                // getters do not apply to it.
                resolvedValue = op;
                break;
            case CONSTANT_InvokeDynamic:
                IndexPair invoke = (IndexPair)unresolvedValue;
                int bootstrapMethod = invoke.first;
                int nameAndType = invoke.second;
                pool[nameAndType].resolve(pool);
                // Stores the NameAndType's own resolved pair as the second element.
                resolvedValue = new ObjectPair(bootstrapMethod, pool[nameAndType].resolvedValue);
                break;
            default:
                throw new RuntimeException("Unresolvable constant pool type " + (type & 0xFF));
        }
    }

    /**
     * Long and Double take two pool slots in the class file format, so a reader must skip the
     * index after one of them.
     */
    public boolean isDoubleSlot() {
        return type == CONSTANT_Double || type == CONSTANT_Long;
    }

    @Override
    public String toString() {
        // Reference cases call the resolved getters, so they need resolve to have run; the raw
        // indexes follow in parentheses.
        switch (type) {
            case CONSTANT_Utf8: return "CONSTANT_Utf8: '" + resolvedValue + "'";
            case CONSTANT_Integer: return "CONSTANT_Integer: " + resolvedValue;
            case CONSTANT_Float: return "CONSTANT_Float: " + resolvedValue;
            case CONSTANT_Long: return "CONSTANT_Long: " + resolvedValue;
            case CONSTANT_Double: return "CONSTANT_Double: " + resolvedValue;
            case CONSTANT_Class: return "CONSTANT_Class: " + resolvedValue + " (" + unresolvedValue + ")";
            case CONSTANT_String: return "CONSTANT_String: \"" + resolvedValue + "\" (" + unresolvedValue + ")";
            case CONSTANT_Fieldref:
                return "CONSTANT_Fieldref: " +
                       getReferenceClass() + " " +
                       getReferenceName() + " " +
                       getReferenceType() + " (" + unresolvedValue + ")";
            case CONSTANT_Methodref:
                return "CONSTANT_Methodref: " +
                       getReferenceClass() + " " +
                       getReferenceName() + " " +
                       getReferenceType() + " (" + unresolvedValue + ")";
            case CONSTANT_InterfaceMethodref:
                return "CONSTANT_InterfaceMethodref: " +
                       getReferenceClass() + " " +
                       getReferenceName() + " " +
                       getReferenceType() + " (" + unresolvedValue + ")";
            case CONSTANT_NameAndType:
                return "CONSTANT_NameAndType: " +
                       getNameOfNameAndType() + " " +
                       getTypeOfNameAndType() + " (" + unresolvedValue + ")";
            case CONSTANT_MethodHandle:
                return "CONSTANT_MethodHandle: " + resolvedValue;
            case CONSTANT_MethodType:
                return "CONSTANT_MethodType: " + resolvedValue;
            case CONSTANT_InvokeDynamic:
                return "CONSTANT_InvokeDynamic: " +
                       getMethodOfInvokeDynamic() + " [Boostrap method #" + getBoostrapMethodIndexOfInvokeDynamic() + "]";
            default:
                return "Unknown type " + type;
        }
    }

    /**
     * Raw index payload; the outer class can read the private second field because the pair is
     * nested in it.
     */
    private static class IndexPair {
        public final int first;
        private final int second;

        public IndexPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public String toString() {
            return "[" + first + ", " + second + "]";
        }
    }

    /**
     * Resolved payload; nested pairs build the (class, (name, descriptor)) shape.
     */
    private static class ObjectPair {
        public final Object first;
        private final Object second;

        public ObjectPair(Object first, Object second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public String toString() {
            return "[" + first + ", " + second + "]";
        }
    }
}
