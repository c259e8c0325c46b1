/*
 * Builds a variable tree from user-entered expressions evaluated in the currently selected thread
 * and frame. The public add, change, remove and update methods check that the request targets the
 * model's current thread and frame. They then set the matching pending-operation fields, run
 * update for this model and for the local variable model, and clear the fields in a finally block.
 * getVariables reads those fields to decide which old expressions to re-evaluate, replace or skip,
 * and whether to append a new one. After evaluating, it records per-position failure flags that
 * hasEvaluationFailed exposes.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Model presenting expression variables.
 * 
 */
public final class ExpressionVariableTreeModel extends AbstractVariableTreeModel {

  /** set when a new expression should be added in the next update, otherwise null */
  private String expressionToBeAdded = null;

  /** set when an old expression should be removed in the next update, otherwise null */
  private String expressionToBeRemoved = null;

  /** only valid when expressionToBeRemoved is set */
  private int expressionRemoveIndex = -1;

  /** set when an old expression should be changed in the next update, otherwise null */
  private String newExpressionToBeChanged = null;

  /** only valid when newExpressionToBeChanged is set */
  private int expressionChangeIndex = -1;
  
  /** we will just store one single memento */
  private Memento memento = null;

  /** the local variable model with all locals */
  private final LocalVariableTreeModel localVariables;

  /** indicates whether error during evaluation occurred (indexed by position in current expressions) */
  private boolean[] evaluationFailures; 
    
  /**
   * Constructor. Creates a new <code>ExpressionVariableTreeModel</code>.
   * @param localVariables the local variable model containing local variables
   * @param threadRegistry the thread registry mapping thread object ids to debugger thread handles
   */
  public ExpressionVariableTreeModel(LocalVariableTreeModel localVariables,
                                     ThreadRegistry threadRegistry) {
    super(threadRegistry);
    this.localVariables = localVariables;
  }

  /** {@inheritDoc} */
  @Override
  protected void saveOldState(String name, Memento oldState) {
    this.memento = oldState;
  }

  /** {@inheritDoc} */
  @Override
  protected Memento retrieveOldState(String name) {
    return memento;
  }

  /**
   * Adds a new expression to the variable hierarchy and updates
   * the expression and local variable models.
   * 
   * @param thread the thread handle of the thread which is relevant for this update
   * @param frame the frame index of the frame which is relevant for this update
   * @param expression the new expression to be added
   * @return whether the frames have been updated
   */
  public boolean addExpression(
      ThreadHandle thread, int frame,
      String expression) {
    // Requests for a thread or frame other than the one the model currently shows are ignored and
    // return false.
    if (thread == null 
        || thread.getId() != getThreadId()
        || frame != getFrameIndex()) {
      // not all prerequisites for an update are given
      return false;
    }
    // Negative frame numbers map to the top frame. For example, -1 becomes 0, while the original
    // frame value is still passed on to update.
    int index = Math.max(frame, 0);
    FrameHandle[] stack = thread.getFrames();
    FrameHandle handle = (stack != null && index >= 0 && index < stack.length? stack[index] : null);
    if (handle == null) {
      return false; // can't update when current frame is not part of var stack
    }
    // Nested or overlapping adds are not expected, because the pending expression is a single
    // field.
    assert expressionToBeAdded == null;
    try {
      this.expressionToBeAdded = expression;
      update(thread.getId(), frame, handle);
      // The frame array is read again instead of reusing handle, because getVariables refreshes
      // the thread after each evaluation. The local variable model should see the frame as it is
      // afterwards.
      localVariables.update(thread.getId(), frame, thread.getFrames()[index]); 
    } finally {
      // Clearing in finally keeps a failed evaluation from leaving the expression pending for the
      // next update.
      this.expressionToBeAdded = null;
    }
    return true;
  }
  
  /**
   * Updates the expression and local variable models
   * since the current context may have been changed.
   * 
   * @param thread the thread handle of the thread which is relevant for this update
   * @param frame the frame index of the frame which is relevant for this update
   * @param expressionIndices the indices of updated expressions
   * @return whether the frames have been updated
   */
  public boolean updateExpression(
      ThreadHandle thread, int frame,
      int[] expressionIndices) {
    if (thread == null 
        || thread.getId() != getThreadId()
        || frame != getFrameIndex()) {
      // not all prerequisites for an update are given
      return false;
    }
    int index = Math.max(frame, 0);
    FrameHandle[] stack = thread.getFrames();
    FrameHandle handle = (stack != null && index >= 0 && index < stack.length ? stack[index] : null);
    if (handle == null) {
      return false; // can't update when current frame is not part of var stack
    }
    // With no pending field set, every existing expression is simply re-evaluated in the current
    // context.
    update(thread.getId(), frame, handle);
    localVariables.update(thread.getId(), frame, thread.getFrames()[index]);     
    return true;
  }
  
  /**
   * Changes an expression and updates the expression and local variable models.
   * 
   * @param thread the thread handle of the thread which is relevant for this update
   * @param frame the frame index of the frame which is relevant for this update
   * @param newExpression the new expression
   * @param index the index of the changed expression
   * @return whether the frames have been updated
   */
  public boolean changeExpression(
      ThreadHandle thread, int frame,
      String newExpression, int index) {
    if (thread == null 
        || thread.getId() != getThreadId()
        || frame != getFrameIndex()) {
      // not all prerequisites for an update are given
      return false;
    }
    int frameIndex = Math.max(frame, 0);
    FrameHandle[] stack = thread.getFrames();
    FrameHandle handle = (stack != null && frameIndex >= 0 && frameIndex < stack.length ? stack[frameIndex] : null);
    if (handle == null) {
      return false; // can't update when current frame is not part of var stack
    }
    // Both the text and the index are set together and reset together, so -1 means that no change
    // is pending.
    assert newExpressionToBeChanged == null && expressionChangeIndex == -1;
    try {
      this.newExpressionToBeChanged = newExpression;
      this.expressionChangeIndex = index;
      update(thread.getId(), frame, handle);
      localVariables.update(thread.getId(), frame, thread.getFrames()[frameIndex]); 
    } finally {
      this.newExpressionToBeChanged = null;
      this.expressionChangeIndex = -1;
    }
    return true;
  }

  /**
   * Removes the expression and updates the expression and local variable models.
   * 
   * @param thread the thread handle of the thread which is relevant for this update
   * @param frame the frame index of the frame which is relevant for this update
   * @param expression the expression to be removed from the list
   * @param index the index of the expression to be removed
   * @return whether the frames have been updated
   */
  public boolean removeExpression(
      ThreadHandle thread, int frame,
      String expression, int index) {
    if (thread == null 
        || thread.getId() != getThreadId()
        || frame != getFrameIndex()) {
      // not all prerequisites for an update are given
      return false;
    }
    int frameIndex = Math.max(frame, 0);
    FrameHandle[] stack = thread.getFrames();
    FrameHandle handle = (stack != null && frameIndex >= 0 && frameIndex < stack.length ? stack[frameIndex] : null);
    if (handle == null) {
      return false; // can't update when current frame is not part of var stack
    }
    // The expression name is kept along with the index so getVariables can check that the slot
    // still holds that expression before skipping it.
    assert expressionToBeRemoved == null && expressionRemoveIndex == -1;
    try {
      this.expressionToBeRemoved = expression;
      this.expressionRemoveIndex = index;
      update(thread.getId(), frame, handle);
      localVariables.update(thread.getId(), frame, thread.getFrames()[frameIndex]); 
    } finally {
      this.expressionToBeRemoved = null;
      this.expressionRemoveIndex = -1;
    }
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected VariableHandle[] getVariables(FrameHandle frameHandle, TreeNode[] oldRoots) {
    // first, release all old values
    for (TreeNode old : oldRoots) {
      // The old values are released before re-evaluation. Each new value is retained below, so
      // every root keeps one retain until the next update releases it.
      old.getValue().release();
    }
    List<VariableHandle> result = new ArrayList<VariableHandle>();
    
    ThreadHandle thread = frameHandle.getThreadHandle();
    FrameHandle[] frames = thread.getFrames();
    int frameIndex = -1;
    // The position is found by identity. It is needed because each evaluation refreshes the
    // thread, and the frame must then be re-read at the same position.
    for (int i = 0; i < frames.length; i++) {
      if (frames[i] == frameHandle) {
        frameIndex = i;
        break;
      }
    }
    if (frameIndex < 0) {
      throw new IllegalStateException("Frame not found in thread");
    }
    FrameHandle handle = frameHandle;

    // now to re-evaluate the values (wrt new thread / frame) of the currently registered ones
    for (int i = 0; i < oldRoots.length; ++i) {
      // for each expression which was kept by the expression list,
      if (i != expressionRemoveIndex 
          || !oldRoots[i].getValue().getName().equals(expressionToBeRemoved)) {
        // Now, evaluate its expression and generate the new context
        VariableHandle variable;
        if (i != expressionChangeIndex) {
          variable = handle.evaluateExpression(oldRoots[i].getValue().getName(), false);
        } else {
          // the changed expression is evaluated instead of the old one
          variable = handle.evaluateExpression(newExpressionToBeChanged, false);
        }
        // Only non-null values are retained, which matches the null-safe release expectation on
        // the next pass.
        if (variable.getValue() != null) {
          variable.getValue().retain();
        }
        result.add(variable);
        // Each evaluation may run code in the target and change the stack. The thread is refreshed
        // and the next expression uses the frame re-read at the same position.
        thread.refresh();
        handle = thread.getFrames()[frameIndex];
      }
    }
    // now, all expressions besides the removed one have been added to the variables list.
    // therefore, evaluate the expression to be added from scratch and add it to the var stack
    if (expressionToBeAdded != null) {
      // A new expression is evaluated after the kept ones, so it always becomes the last root.
      VariableHandle variable = handle.evaluateExpression(expressionToBeAdded, false);
      if (variable.getValue() != null) {
        variable.getValue().retain();
      }
      result.add(variable);
      thread.refresh();
    }

    // At this point, we may test for failures during expression evaluation
    inspectExpressionResults(result);

    return result.toArray(new VariableHandle[result.size()]);
  }
  
  /** {@inheritDoc} */
  @Override
  protected VisibilityType getVisibilityType(String name) {
    return VisibilityType.EXPRESSION_VARIABLE;
  }

  /** {@inheritDoc} */
  @Override
  protected FrameHandle setRootValue(
      final String value, ValueHandle currentValue, TreeNode node, 
      int index, FrameHandle frame, boolean throwException) {
    // Expression roots are computed results, so this model always refuses to assign them.
    throw new UnsupportedOperationException("Root expressions cannot be set");
  }
  
  /** Retrieves the evaluation results and indicates error situation by corresponding Boolean */
  private void inspectExpressionResults(List<VariableHandle> result) {
    // All flags start as false. Only string results that begin with the error marker are set to
    // true.
    this.evaluationFailures = new boolean[result.size()];
    // find out all error-expressions by looking for a specific string prefix
    for (int i = 0; i < evaluationFailures.length; i++) {
      ValueHandle value = result.get(i).getValue();
      if (value instanceof StringHandle) {
        StringHandle stringHandle = (StringHandle) value;
        final int errorPrefixLen = "<error(s) during evaluation: ".length();
        // The length check keeps substring within bounds for strings shorter than the marker. Only
        // the prefix is fetched, not the whole string.
        if (stringHandle.length() >= errorPrefixLen) {
          if (stringHandle.substring(0, errorPrefixLen).equals("<error(s) during evaluation: ")) {
            evaluationFailures[i] = true;
          }
        }
      }
    }
  }
  
  /**
   * Retrieves a Boolean indicating whether the last evaluation of the given expression failed
   * 
   * @param index index of the requested expression
   * @return true if the evaluation failed, false otherwise
   */
  public boolean hasEvaluationFailed(int index) {
    // Returns false before any evaluation and for indexes outside the last result list, with no
    // exception.
    return evaluationFailures != null && index >= 0 && index < evaluationFailures.length &&
           evaluationFailures[index];
  }
}
