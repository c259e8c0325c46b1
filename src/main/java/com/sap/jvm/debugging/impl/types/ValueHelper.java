/*
 * Converts between JDI values and debugger value handles, in both directions: primitives, void,
 * strings, arrays, other objects and null.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.BooleanHandle;
import com.sap.jvm.debugging.types.ByteHandle;
import com.sap.jvm.debugging.types.CharacterHandle;
import com.sap.jvm.debugging.types.DoubleHandle;
import com.sap.jvm.debugging.types.FloatHandle;
import com.sap.jvm.debugging.types.IntegerHandle;
import com.sap.jvm.debugging.types.LongHandle;
import com.sap.jvm.debugging.types.ShortHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VoidHandle;
import com.sap.jvm.jdi.ArrayReference;
import com.sap.jvm.jdi.BooleanValue;
import com.sap.jvm.jdi.ByteValue;
import com.sap.jvm.jdi.CharValue;
import com.sap.jvm.jdi.DoubleValue;
import com.sap.jvm.jdi.FloatValue;
import com.sap.jvm.jdi.IntegerValue;
import com.sap.jvm.jdi.LongValue;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ShortValue;
import com.sap.jvm.jdi.StringReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.VoidValue;

public final class ValueHelper {

    /**
     * Only static methods are used, so the private constructor keeps the helper from being
     * instantiated.
     */
    private ValueHelper() {
    }

    /**
     * @return the handle for a value, null for null
     */
    public static ValueHandle convert(final Value value) {
        // Null maps to null in both directions, so a null debuggee value round-trips without any
        // wrapper handle.
        if (value == null) {
            return null;
        } else if (value instanceof BooleanValue) {
            return new BooleanHandleImpl(((BooleanValue) value).value());
        } else if (value instanceof ByteValue) {
            return new ByteHandleImpl(((ByteValue) value).value());
        } else if (value instanceof CharValue) {
            return new CharacterHandleImpl(((CharValue) value).value());
        } else if (value instanceof ShortValue) {
            return new ShortHandleImpl(((ShortValue) value).value());
        } else if (value instanceof IntegerValue) {
            return new IntegerHandleImpl(((IntegerValue) value).value());
        } else if (value instanceof LongValue) {
            return new LongHandleImpl(((LongValue) value).value());
        } else if (value instanceof FloatValue) {
            return new FloatHandleImpl(((FloatValue) value).value());
        } else if (value instanceof DoubleValue) {
            return new DoubleHandleImpl(((DoubleValue) value).value());
        } else if (value instanceof VoidValue) {
            return new VoidHandleImpl();
        } else if (value instanceof StringReference) {
            return new StringHandleImpl((StringReference) value);
        } else if (value instanceof ArrayReference) {
            return new ArrayHandleImpl((ArrayReference) value);
        } else if (value instanceof ObjectReference) {
            return new ObjectHandleImpl((ObjectReference) value);
        }
        // Any other kind of Value throws rather than returning null, so a null result always means
        // a null value.
        throw new IllegalArgumentException("Unknown value: " + value);
    }

    /**
     * @return the value of a handle in the given VM, null for null
     */
    public static Value convert(final VirtualMachine vm, final ValueHandle value) {
        if (value == null) {
            return null;
        } else if (value instanceof ObjectHandleImpl) {
            return ((ObjectHandleImpl) value).object();
        } else if (value instanceof BooleanHandle) {
            // Primitives are mirrored again in the given VM; the static type of get() picks the
            // mirrorOf overload, e.g. a ShortHandle's short goes to mirrorOf(short) and comes back
            // as a short value.
            return vm.mirrorOf(((BooleanHandle) value).get());
        } else if (value instanceof ByteHandle) {
            return vm.mirrorOf(((ByteHandle) value).get());
        } else if (value instanceof CharacterHandle) {
            return vm.mirrorOf(((CharacterHandle) value).get());
        } else if (value instanceof ShortHandle) {
            return vm.mirrorOf(((ShortHandle) value).get());
        } else if (value instanceof IntegerHandle) {
            return vm.mirrorOf(((IntegerHandle) value).get());
        } else if (value instanceof LongHandle) {
            return vm.mirrorOf(((LongHandle) value).get());
        } else if (value instanceof FloatHandle) {
            return vm.mirrorOf(((FloatHandle) value).get());
        } else if (value instanceof DoubleHandle) {
            return vm.mirrorOf(((DoubleHandle) value).get());
        } else if (value instanceof VoidHandle) {
            // A void handle holds no value, so only the VM's void mirror is returned.
            return vm.mirrorOfVoid();
        }
        // An object handle of another implementation than ObjectHandleImpl also ends here and
        // throws, since only ObjectHandleImpl can give back its reference.
        throw new IllegalArgumentException("Unknown value handle: " + value);
    }

}
