/*
 * Handle for the method of a stack frame; it serves return-value tracking: a method id and the
 * bytecode indexes of a source line.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.impl.decompiler.ByteCode;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;

import java.util.ArrayList;
import java.util.List;

public final class MethodHandleImpl implements MethodHandle {

    private final Method method;

    public MethodHandleImpl(final Method method) {
        this.method = method;
    }

    @Override
    public TrackingStackCreator getTrackingStackCreator() {
        throw new UnsupportedOperationException("Return values as variables");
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
