/*
 * Stands in for the utility library's signature helper: turns JVM descriptors into source-form
 * names, e.g. "Ljava/lang/String;" into "java.lang.String", "[I" into "int[]" and "(IZ)V" into
 * "(int, boolean) void".
 */
package com.sap.jvm.util.misc;

public final class SignatureHelper {
    private SignatureHelper() {
    }

    /**
     * Converts one field descriptor (or "V") to its source form. Text that is no descriptor, such
     * as a plain class name, comes back with slashes turned into dots.
     */
    public static String fromFieldDescriptor(String descriptor) {
        int dims = 0;
        while (dims < descriptor.length() && descriptor.charAt(dims) == '[') {
            dims++;
        }
        String base = descriptor.substring(dims);
        String name;
        switch (base) {
        case "Z": name = "boolean"; break;
        case "B": name = "byte"; break;
        case "C": name = "char"; break;
        case "S": name = "short"; break;
        case "I": name = "int"; break;
        case "J": name = "long"; break;
        case "F": name = "float"; break;
        case "D": name = "double"; break;
        case "V": name = "void"; break;
        default:
            if (base.startsWith("L") && base.endsWith(";")) {
                base = base.substring(1, base.length() - 1);
            }
            name = base.replace('/', '.');
        }
        return name + "[]".repeat(dims);
    }

    /**
     * Converts a method descriptor to "(param, param) return", e.g. "(ILjava/lang/String;)Z" to
     * "(int, java.lang.String) boolean". Split at "[(), ]+", parameter k is at index k + 1.
     */
    public static String toExternalSignature(String methodDescriptor) {
        StringBuilder result = new StringBuilder("(");
        int end = methodDescriptor.indexOf(')');
        int i = 1;
        while (i < end) {
            int start = i;
            while (methodDescriptor.charAt(i) == '[') {
                i++;
            }
            i = methodDescriptor.charAt(i) == 'L' ? methodDescriptor.indexOf(';', i) + 1 : i + 1;
            if (start > 1) {
                result.append(", ");
            }
            result.append(fromFieldDescriptor(methodDescriptor.substring(start, i)));
        }
        return result.append(") ").append(fromFieldDescriptor(methodDescriptor.substring(end + 1))).toString();
    }
}
