/*
 * Stands for the middle of a deep stack that is left out of a thread snapshot. It is backed by the
 * first omitted frame and knows how many frames it replaces.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.jdi.StackFrame;

public final class OmittingFrameHandleImpl extends FrameHandleImpl {

    private final int omittedCount;

    public OmittingFrameHandleImpl(final ThreadHandleImpl thread, final StackFrame frame, final int omittedCount) {
        super(thread, frame);
        this.omittedCount = omittedCount;
    }

    public int getOmittedCount() {
        return this.omittedCount;
    }

    @Override
    public String toString() {
        return "... " + this.omittedCount + " frames omitted ...";
    }

}
