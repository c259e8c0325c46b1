/*
 * Makes value handles for primitive values, e.g. for text a user typed in as a new value.
 */
package com.sap.jvm.debugging.types;

import com.sap.jvm.debugging.impl.types.BooleanHandleImpl;
import com.sap.jvm.debugging.impl.types.ByteHandleImpl;
import com.sap.jvm.debugging.impl.types.CharacterHandleImpl;
import com.sap.jvm.debugging.impl.types.DoubleHandleImpl;
import com.sap.jvm.debugging.impl.types.FloatHandleImpl;
import com.sap.jvm.debugging.impl.types.IntegerHandleImpl;
import com.sap.jvm.debugging.impl.types.LongHandleImpl;
import com.sap.jvm.debugging.impl.types.ShortHandleImpl;

/**
 * The overload is chosen by the static type of the argument, so a literal decides the handle:
 * create(1) gives an IntegerHandleImpl, create(1L) a LongHandleImpl, and a byte needs a cast,
 * create((byte) 1).
 */
public final class ValueFactory {

    /**
     * There are no instances; only the static overloads are meant to be called.
     */
    private ValueFactory() {
    }

    public static ValueHandle create(final boolean value) {
        return new BooleanHandleImpl(value);
    }

    public static ValueHandle create(final byte value) {
        return new ByteHandleImpl(value);
    }

    /**
     * create('a') picks this overload and not the int one, because a char argument matches char
     * exactly.
     */
    public static ValueHandle create(final char value) {
        return new CharacterHandleImpl(value);
    }

    public static ValueHandle create(final short value) {
        return new ShortHandleImpl(value);
    }

    public static ValueHandle create(final int value) {
        return new IntegerHandleImpl(value);
    }

    public static ValueHandle create(final long value) {
        return new LongHandleImpl(value);
    }

    /**
     * create(1.5f) makes a FloatHandleImpl, while create(1.5) makes a DoubleHandleImpl.
     */
    public static ValueHandle create(final float value) {
        return new FloatHandleImpl(value);
    }

    public static ValueHandle create(final double value) {
        return new DoubleHandleImpl(value);
    }
}
