/*
 * Groups a slice [low, high) of a large array into a node that can be expanded. The slice's
 * children are either smaller slices of childStride elements or, when the stride is 1, the array's
 * own element variables. Nesting slices this way keeps each level short. Element access, type
 * names and the overall length always come from the wrapped ArrayVariable.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

import java.util.Map;

public final class SyntheticArrayVariable extends AbstractVariable {

    private final ArrayVariable array;
    private final long id;
    private final int lowIndex;
    private final int highIndex;
    private final int childCount;
    private final int childStride;

    public SyntheticArrayVariable(ArrayVariable array, int low, int high) {
        // The label shows inclusive bounds, so high 250 with low 200 gives "[200..249]".
        super("[" + low + ".." + (high - 1) + "]", false, false, VisibilityType.PACKAGE_PRIVATE);
        this.array = array;
        this.id = uniqueIdentifier++;
        this.lowIndex = low;
        this.highIndex = high;
        this.childStride = ArrayVariable.calculateChildStride(low, high);
        // Ceiling division: for low 0, high 250 and stride 100, the quotient 2 covers only 200
        // elements, so count becomes 3.
        int count = (high - low) / childStride;
        if (count * childStride < high - low) {
            count++;
        }
        this.childCount = count;
    }

    public ArrayVariable getArray() {
        return array;
    }
    
    public int getOffset() {
        return lowIndex;
    }

    @Override
    public long getObjectId() {
        return id;
    }

    @Override
    public boolean mayHaveFields() {
        return true;
    }

    @Override
    public boolean hasStaticFields() {
        return false;
    }

    @Override
    public boolean hasInstanceFields() {
        return true;
    }

    @Override
    public boolean hasConstantFields() {
        return false;
    }

    @Override
    public int getFieldCount() {
        return childCount;
    }

    @Override
    public Variable getField(int index) {
        // When there is one child per element, the stride must be 1, and the child is the real
        // array element at that offset.
        if (highIndex - lowIndex == childCount) {
            assert childStride == 1;
            return array.getField(lowIndex + index);
        } else {
            final int low = lowIndex + index * childStride;
            // The last sub-slice is clipped to highIndex. With stride 100 and highIndex 250, index
            // 2 gives low 200 and high 250 rather than 300.
            final int high = low + childStride >= highIndex ? highIndex : low + childStride;
            return new SyntheticArrayVariable(array, low, high);
        }
    }

    @Override
    public String getValue() {
        return "";
    }

    @Override
    public ValueHandle parse(Mirror mirror, String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toStringEquivalent(ThreadHandle thread, Map<String, String> detailFormatters) {
        final StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        // A leading "... " marks elements before this slice.
        if (lowIndex > 0) {
            buffer.append("... ");
        }
        for (int i = lowIndex; i < highIndex; i++) {
            if (i > lowIndex) {
                buffer.append(", ");
            }
            buffer.append(array.getField(i).toStringEquivalent(thread, detailFormatters));
            // Stops as soon as the text reaches 1000 characters. The text is cut to exactly 1000,
            // then "..." is added and the remaining elements are skipped.
            if (buffer.length() >= 1000) {
                buffer.setLength(1000);
                buffer.append("...");
                return buffer.toString();
            }
        }
        // A trailing "..." marks elements after this slice.
        if (highIndex < array.getFieldCount()) {
            buffer.append("...");
        }
        buffer.append(']');
        return buffer.toString();
    }

    @Override
    public String getDeclaredTypeName() {
        return array.getDeclaredTypeName();
    }

    @Override
    public String getConcreteTypeName() {
        return array.getConcreteTypeName();
    }

    @Override
    public void release() {
    }

}
