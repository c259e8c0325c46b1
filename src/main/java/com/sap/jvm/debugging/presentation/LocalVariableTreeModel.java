/*
 * Builds the variable tree for the local variables of the selected frame, taken directly from the
 * frame handle. It keeps a separate saved tree state for each name, so returning to a name
 * restores that name's state. Names wrapped in angle brackets, and "this", are classed as public
 * rather than local. Assigning a root value writes the variable into the frame, refreshes the
 * thread, and returns the re-read frame at the same position.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Presents the hierarchy of local variables at the current location.
 * 
 */
public final class LocalVariableTreeModel extends AbstractVariableTreeModel {
  
  /** saves the old state of the tree */
  private final Map<String, Memento> method2Memento = new HashMap<String, Memento>();

  /**
   * Constructor. Creates a new <code>LocalVariableTreeModel</code>.
   * @param threadRegistry the thread registry mapping thread object ids to debugger thread handles
   */
  public LocalVariableTreeModel(ThreadRegistry threadRegistry) {
    super(threadRegistry);
  }

  /** {@inheritDoc} */
  @Override
  protected void saveOldState(String name, Memento oldState) {
    // A later save under the same name replaces the earlier state.
    method2Memento.put(name, oldState);
  }

  /** {@inheritDoc} */
  @Override
  protected Memento retrieveOldState(String name) {
    return method2Memento.get(name);
  }

  /** {@inheritDoc} */
  @Override
  protected VariableHandle[] getVariables(FrameHandle frameHandle, TreeNode[] oldRoots) {
    return frameHandle.getVariables();
  }

  /** {@inheritDoc} */
  @Override
  protected VisibilityType getVisibilityType(String name) {
    // For example, "<args>" and "this" are treated as PUBLIC, while "count" is treated as
    // LOCAL_VARIABLE.
    if ((name.startsWith("<") && name.endsWith(">"))
        || "this".equals(name)) {
      return VisibilityType.PUBLIC; 
    }
    return VisibilityType.LOCAL_VARIABLE;
  }

  /** {@inheritDoc} */
  @Override
  protected FrameHandle setRootValue(String value, ValueHandle currentValue, 
                            final TreeNode node, int index, FrameHandle frame, 
                            boolean throwException) {
    String name = node.getValue().getName();
    ValueHandle newValue = currentValue;
    boolean omitSetting = false;
    // Text is parsed only when throwException is false. Otherwise currentValue is written
    // unchanged. A variable type that cannot parse text skips the write entirely.
    if (!throwException) {
      try {
        newValue = node.getValue().parse(frame.getMirror(), value);
      } catch (UnsupportedOperationException e) {
        omitSetting = true;
      } 
    }
    if (!omitSetting) {
      try {
        frame.setVariable(name, newValue, throwException);
      } finally {
        // The refresh runs even if setVariable throws, so the returned frame reflects the thread
        // after the attempt.
        frame.getThreadHandle().refresh();
      }
    }
    return frame.getThreadHandle().getFrames()[index];
  }
  

}
