/*
 * Handle for a string of the debuggee; length and substring read its current value.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.jdi.StringReference;

public final class StringHandleImpl extends ObjectHandleImpl implements StringHandle {

    private final StringReference string;

    public StringHandleImpl(final StringReference string) {
        super(string);
        this.string = string;
    }

    @Override
    public int length() {
        return this.string.value().length();
    }

    @Override
    public String substring(final int beginIndex, final int endIndex) {
        return this.string.value().substring(beginIndex, endIndex);
    }

}
