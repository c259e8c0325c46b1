/*
 * Common base of the variable tree models: it holds the roots of the tree shown for one thread and
 * frame, and the state (expansion, selection) saved per name. Subclasses say where the root
 * variables come from, how visible they are and how a root is assigned.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

/**
 * Base class for models presenting a hierarchy of variables.
 * 
 */
public abstract class AbstractVariableTreeModel {

  /** the registry to look up threads for detail texts */
  private final ThreadRegistry threadRegistry;

  /** id of the thread shown, 0 if none */
  private long threadId = 0;

  /** raw index of the frame shown; negative numbers map to the top frame */
  private int frameIndex = -1;

  /**
   * A node of the tree, holding one variable.
   */
  protected static final class TreeNode {
    private final Variable value;

    TreeNode(Variable value) {
      this.value = value;
    }

    public Variable getValue() {
      return value;
    }
  }

  /**
   * The saved state of a tree, opaque to subclasses.
   */
  protected static final class Memento {
  }

  /**
   * Constructor.
   * @param threadRegistry the thread registry mapping thread object ids to debugger thread handles
   */
  protected AbstractVariableTreeModel(ThreadRegistry threadRegistry) {
    this.threadRegistry = threadRegistry;
  }

  /**
   * Saves the state of the tree before another frame is shown.
   * @param name the name the state belongs to, e.g. the method of the frame
   * @param oldState the state
   */
  protected abstract void saveOldState(String name, Memento oldState);

  /**
   * @param name the name the state was saved under
   * @return the saved state or null
   */
  protected abstract Memento retrieveOldState(String name);

  /**
   * @param frameHandle the frame shown
   * @param oldRoots the roots shown before, in order
   * @return the new root variables
   */
  protected abstract VariableHandle[] getVariables(FrameHandle frameHandle, TreeNode[] oldRoots);

  /**
   * @param name the name of a root variable
   * @return its visibility
   */
  protected abstract VisibilityType getVisibilityType(String name);

  /**
   * Assigns a root variable.
   * @param value the new value as text
   * @param currentValue the value to write as is when throwException is set
   * @param node the root node
   * @param index the non-negative index of the frame
   * @param frame the frame
   * @param throwException whether a failed assignment throws
   * @return the frame at the same index after the assignment
   */
  protected abstract FrameHandle setRootValue(String value, ValueHandle currentValue, TreeNode node, int index,
      FrameHandle frame, boolean throwException);

  /**
   * Shows the variables of the given frame.
   * @param threadId the id of the thread
   * @param frameIndex the raw frame index, negative for the top frame
   * @param frame the frame
   */
  public void update(long threadId, int frameIndex, FrameHandle frame) {
    throw new UnsupportedOperationException(
        "Variables, watch and hover expressions, logical structures, detail formatters");
  }

  /**
   * @return the id of the thread shown, 0 if none
   */
  public long getThreadId() {
    return threadId;
  }

  /**
   * @return the raw index of the frame shown, which may be negative
   */
  public int getFrameIndex() {
    return frameIndex;
  }
}
