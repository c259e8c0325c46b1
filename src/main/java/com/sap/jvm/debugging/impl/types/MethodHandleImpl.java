/*
 * Handle for the method of a stack frame; it serves return-value tracking: a method id, the
 * bytecode indexes of a source line and the TrackingStackCreator of the method's byte code.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.impl.decompiler.ByteCode;
import com.sap.jvm.debugging.impl.decompiler.ConstantPoolEntry;
import com.sap.jvm.debugging.impl.decompiler.Decompiler;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MethodHandleImpl implements MethodHandle {

    private final Method method;

    public MethodHandleImpl(final Method method) {
        this.method = method;
    }

    /**
     * @return the uses of the values the method's calls return, from its byte code and its
     *         class's constant pool; null if the method has no byte code or they cannot be read
     */
    @Override
    public TrackingStackCreator getTrackingStackCreator() {
        if (this.method.isAbstract() || this.method.isNative()) {
            return null;
        }
        final ReferenceType type = this.method.declaringType();
        try {
            final ConstantPoolEntry[] cp = Decompiler.readConstantPool(
                    new DataInputStream(new ByteArrayInputStream(type.constantPool())), type.constantPoolCount());
            return new TrackingStackCreator(new MethodInfo(this.method, cp));
        } catch (IOException | RuntimeException e) {
            return null; // e.g. a constant pool the class-file reader does not know
        }
    }

    /**
     * @return the start of every instruction whose line table entry names the line of bci; just
     *         bci if the method has no line numbers
     */
    @Override
    public int[] getBcisOnSameLine(final int bci) {
        final List<Location> lines;
        try {
            lines = this.method.allLineLocations();
        } catch (AbsentInformationException e) {
            return new int[] {bci};
        }
        if (lines.isEmpty()) {
            return new int[] {bci};
        }
        // ordered by code index; entry i covers the code up to the start of entry i + 1
        final MethodInfo info = new MethodInfo(this.method, null);
        final int line = lineOf(lines, bci);
        final List<Integer> bcis = new ArrayList<>();
        for (int i = 0; i < info.getCode().length; i += ByteCode.getSize(i, info)) {
            if (lineOf(lines, i) == line) {
                bcis.add(i);
            }
        }
        return bcis.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int lineOf(final List<Location> lines, final int bci) {
        int line = -1;
        for (Location location : lines) {
            if (location.codeIndex() > bci) {
                break;
            }
            line = location.lineNumber();
        }
        return line;
    }

    /**
     * @return the id of the declaring class's class object in the upper bits, the method's index
     *         in its class in the lower 16
     */
    @Override
    public long getMethodId() {
        final ReferenceType type = this.method.declaringType();
        return type.classObject().uniqueID() << 16 | type.methods().indexOf(this.method);
    }

}
