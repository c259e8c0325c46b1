/*
 * Common base of the variable tree models: the roots shown for one thread and frame, and the
 * expansion and selection saved per name. Subclasses say where the root variables come from, how
 * visible they are and how a root is assigned. A node shows the fields of an object, the elements
 * of an array (nested slices of at most 100 for larger arrays) or, with logical structures shown,
 * the children of the value of the LogicalStructureDefinition of the object's class or a supertype.
 * Filters hide statics, constants and the fields the compiler generates (names with a '$'), without
 * renumbering; roots are never filtered. Selected nodes hold their detail text: toString run in the
 * thread, or the detail formatter of the object's class.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.presentation.impl.ArrayVariable;
import com.sap.jvm.debugging.presentation.impl.ObjectVariable;
import com.sap.jvm.debugging.presentation.impl.SyntheticArrayVariable;
import com.sap.jvm.debugging.presentation.impl.VariableHelper;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

  /** the frame shown, null before the first update */
  private FrameHandle frame = null;

  /** the method of the frame shown, the name its state is saved under */
  private String stateName = null;

  private TreeNode[] roots = new TreeNode[0];

  /** values of logical structures, kept from garbage collection until the tree is rebuilt */
  private final List<Variable> logicalValues = new ArrayList<Variable>();

  private boolean showStatics = false;
  private boolean showConstants = false;
  private boolean showSyntheticVariables = false;
  private boolean showLogicalStructures = false;

  /** logical structure definitions by class name */
  private final Map<String, LogicalStructureDefinition> logicalStructures =
      new LinkedHashMap<String, LogicalStructureDefinition>();

  /** detail formatter expressions by class name */
  private final Map<String, String> detailFormatters = new HashMap<String, String>();

  /**
   * A node of the tree, holding one variable. As a VariableTreeNode it is the path element the
   * frontend sends back.
   */
  public static final class TreeNode implements VariableTreeNode {
    private final Variable value;
    private final int index;
    /** the value whose children are shown instead of the variable's own, or null */
    private Variable logical;
    /** null until first expanded */
    private TreeNode[] children;
    private boolean expanded;
    private boolean selected;
    private String detail;

    TreeNode(Variable value, int index) {
      this.value = value;
      this.index = index;
    }

    public Variable getValue() {
      return value;
    }

    /** @return the index among the parent's fields (or the roots), unchanged by filters */
    public int getIndex() {
      return index;
    }

    public String getName() {
      return value.getName();
    }

    public long getObjectId() {
      return value.getObjectId();
    }

    public boolean isSynthetic() {
      return value.isSynthetic();
    }

    public boolean isExpanded() {
      return expanded;
    }

    public boolean isSelected() {
      return selected;
    }

    /** @return the detail text of a selected node, else null */
    public String getDetail() {
      return detail;
    }
  }

  /**
   * The saved state of a tree, opaque to subclasses: expansion and selection by node name.
   */
  protected static final class Memento {
    private final boolean expanded;
    private final boolean selected;
    private final Map<String, Memento> children = new HashMap<String, Memento>();

    private Memento(boolean expanded, boolean selected) {
      this.expanded = expanded;
      this.selected = selected;
    }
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
   * Shows the variables of the given frame. The state of the tree is saved under the method shown
   * so far and the state saved under the new frame's method comes back.
   * @param threadId the id of the thread
   * @param frameIndex the raw frame index, negative for the top frame
   * @param frame the frame, one of its thread's current frames
   */
  public void update(long threadId, int frameIndex, FrameHandle frame) {
    if (stateName != null) {
      saveOldState(stateName, save(true, false, roots));
    }
    VariableHandle[] variables = getVariables(frame, roots);
    releaseLogicalValues();
    this.threadId = threadId;
    this.frameIndex = frameIndex;
    this.frame = frame;
    // e.g. "a.b.C.run(I)V line 12, bci 5" gives "a.b.C.run(I)V"
    String location = frame.toString();
    int line = location.indexOf(" line ");
    this.stateName = line < 0 ? location : location.substring(0, line);
    roots = new TreeNode[variables.length];
    for (int i = 0; i < variables.length; i++) {
      String name = variables[i].getName();
      roots[i] = new TreeNode(VariableHelper.convert(name, variables[i].getValue(), variables[i].getTypeName(),
          false, false, getVisibilityType(name)), i);
    }
    Memento memento = retrieveOldState(stateName);
    if (memento != null) {
      restore(roots, memento);
    }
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

  /**
   * @return the root nodes, all shown
   */
  public TreeNode[] getRoots() {
    return roots.clone();
  }

  /**
   * @return the children of an expanded node that the filters let through, none if collapsed
   */
  public TreeNode[] getChildren(TreeNode node) {
    List<TreeNode> shown = new ArrayList<TreeNode>();
    for (TreeNode child : node.expanded ? node.children : new TreeNode[0]) {
      if (isShown(child.value)) {
        shown.add(child);
      }
    }
    return shown.toArray(new TreeNode[shown.size()]);
  }

  /**
   * Sets the filters; a true flag turns that filtering off.
   */
  public void setFilter(boolean showStatics, boolean showConstants, boolean showSyntheticVariables,
      boolean showLogicalStructures) {
    this.showStatics = showStatics;
    this.showConstants = showConstants;
    this.showSyntheticVariables = showSyntheticVariables;
    if (this.showLogicalStructures != showLogicalStructures) {
      this.showLogicalStructures = showLogicalStructures;
      rebuild();
    }
  }

  /**
   * Adds a logical structure definition, replacing one for the same class.
   */
  public void addLogicalStructure(LogicalStructureDefinition definition) {
    logicalStructures.put(definition.getClassName(), definition);
    rebuild();
  }

  /**
   * Removes the logical structure definition of a class.
   */
  public void removeLogicalStructure(String className) {
    if (logicalStructures.remove(className) != null) {
      rebuild();
    }
  }

  /**
   * Sets the detail formatter of a class: an expression evaluated with the object as this.
   */
  public void setDetailFormatter(String className, String expression) {
    detailFormatters.put(className, expression);
    rebuild();
  }

  /**
   * Removes the detail formatter of a class.
   */
  public void removeDetailFormatter(String className) {
    if (detailFormatters.remove(className) != null) {
      rebuild();
    }
  }

  /**
   * Expands or collapses a node.
   * @param path the nodes from a root to the node
   * @return false if the thread or frame is not the one shown or the node is not found
   */
  public boolean expand(long threadId, int frameIndex, VariableTreeNode[] path, boolean expanded) {
    TreeNode[] nodes = find(threadId, frameIndex, path);
    if (nodes == null) {
      return false;
    }
    TreeNode node = nodes[nodes.length - 1];
    children(node);
    node.expanded = expanded;
    return true;
  }

  /**
   * Selects or deselects a node; a selected node gets its detail text.
   * @return false if the thread or frame is not the one shown or the node is not found
   */
  public boolean select(long threadId, int frameIndex, VariableTreeNode[] path, boolean selected) {
    TreeNode[] nodes = find(threadId, frameIndex, path);
    if (nodes == null) {
      return false;
    }
    TreeNode node = nodes[nodes.length - 1];
    node.selected = selected;
    node.detail = selected ? detail(node) : null;
    return true;
  }

  /**
   * Assigns a value given as text, parsed by the variable, and shows the frame again.
   * @return false if the thread or frame is not the one shown or the node is not found
   * @throws IllegalArgumentException if the text is no value of the variable's type
   * @throws UnsupportedOperationException if the node cannot be assigned
   */
  public boolean setValue(long threadId, int frameIndex, VariableTreeNode[] path, String value) {
    return set(threadId, frameIndex, path, value, false);
  }

  /**
   * Assigns the value of an expression evaluated in the frame shown, and shows the frame again.
   * @return false if the thread or frame is not the one shown or the node is not found
   * @throws IllegalArgumentException if the expression cannot be evaluated
   * @throws com.sap.jvm.debugging.exceptions.AssignmentException if the value has the wrong type
   */
  public boolean setExpression(long threadId, int frameIndex, VariableTreeNode[] path, String expression) {
    return set(threadId, frameIndex, path, expression, true);
  }

  /**
   * @param throwException whether text is an expression, whose value is assigned as is and whose
   *        failed assignment throws, rather than a value parsed by the variable
   */
  private boolean set(long threadId, int frameIndex, VariableTreeNode[] path, String text,
      boolean throwException) {
    TreeNode[] nodes = find(threadId, frameIndex, path);
    if (nodes == null) {
      return false;
    }
    TreeNode node = nodes[nodes.length - 1];
    ValueHandle value = throwException ? currentFrame().evaluateExpression(text, true).getValue() : null;
    FrameHandle current = currentFrame();
    int index = Math.max(frameIndex, 0);
    if (nodes.length == 1) {
      current = setRootValue(text, value, node, index, current, throwException);
    } else {
      TreeNode parent = nodes[nodes.length - 2];
      // slices are no values; the children of a logical structure belong to a computed value
      Variable container = parent.logical == null && !(node.value instanceof SyntheticArrayVariable)
          ? parent.value : null;
      if (!throwException) {
        value = node.value.parse(current.getMirror(), text);
      }
      if (container instanceof SyntheticArrayVariable) {
        SyntheticArrayVariable slice = (SyntheticArrayVariable) container;
        slice.getArray().setField(slice.getOffset() + node.index, value, throwException);
      } else if (container instanceof ArrayVariable) {
        ((ArrayVariable) container).setField(node.index, value, throwException);
      } else if (container instanceof ObjectVariable) {
        ((ObjectVariable) container).setField(node.index, value, throwException);
      } else {
        throw new UnsupportedOperationException(node.value.getName() + " cannot be set");
      }
      ThreadHandle thread = current.getThreadHandle();
      thread.refresh();
      current = thread.getFrames()[index];
    }
    update(threadId, frameIndex, current);
    return true;
  }

  /** @return the frame shown, read again from its thread */
  private FrameHandle currentFrame() {
    return frame.getThreadHandle().getFrames()[Math.max(frameIndex, 0)];
  }

  /** @return the thread shown, for running code in it */
  private ThreadHandle thread() {
    ThreadHandle thread = threadRegistry.get(threadId);
    return thread != null ? thread : frame.getThreadHandle();
  }

  /** @return the nodes from a root to the node of the path, or null if the path is not shown */
  private TreeNode[] find(long threadId, int frameIndex, VariableTreeNode[] path) {
    if (threadId != this.threadId || frameIndex != this.frameIndex || frame == null || path.length == 0) {
      return null;
    }
    TreeNode[] found = new TreeNode[path.length];
    for (int i = 0; i < path.length; i++) {
      VariableTreeNode step = path[i];
      for (TreeNode node : i == 0 ? roots : children(found[i - 1])) {
        // object ids are stable only for real objects; other nodes are known by index and name
        if (node.value.getName().equals(step.getName()) && (step.isSynthetic()
            ? node.index == step.getIndex() : node.value.getObjectId() == step.getObjectId())) {
          found[i] = node;
          break;
        }
      }
      if (found[i] == null) {
        return null;
      }
    }
    return found;
  }

  private boolean isShown(Variable variable) {
    if (variable.isStatic() && !(variable.isFinal() ? showConstants : showStatics)) {
      return false;
    }
    return showSyntheticVariables || variable.getName().indexOf('$') < 0;
  }

  /** @return all children of a node, computed once per tree */
  private TreeNode[] children(TreeNode node) {
    if (node.children == null) {
      Variable container = node.value;
      if (showLogicalStructures && container instanceof ObjectVariable) {
        node.logical = logicalValue(((ObjectVariable) container).object());
        container = node.logical == null ? container : node.logical;
      }
      int count = container.mayHaveFields() ? container.getFieldCount() : 0;
      if (container instanceof ArrayVariable && count > ArrayVariable.SYNTHETIC_ARRAY_THRESHOLD) {
        // the slices of a large array are those of one slice over all of it
        container = new SyntheticArrayVariable((ArrayVariable) container, 0, count);
        count = container.getFieldCount();
      }
      node.children = new TreeNode[count];
      for (int i = 0; i < count; i++) {
        node.children[i] = new TreeNode(container.getField(i), i);
      }
    }
    return node.children;
  }

  /** @return the value of the logical structure defined for the object's class, or null */
  private Variable logicalValue(ObjectHandle object) {
    if (object == null || logicalStructures.isEmpty()) {
      return null;
    }
    LogicalStructureDefinition definition = logicalStructures.get(object.getTypeName());
    if (definition == null) {
      for (ClassHandle type : object.getClassHandle().getAllSuperClassHandles()) {
        definition = logicalStructures.get(type.getDisplayName());
        if (definition != null) {
          break;
        }
      }
    }
    if (definition == null) {
      return null;
    }
    VariableHandle result;
    try {
      result = object.evaluateExpression(thread(), definition.getExpression(), true);
    } catch (RuntimeException e) {
      // a definition that does not fit the object leaves its fields shown
      return null;
    }
    if (result.getValue() != null) {
      result.getValue().retain();
    }
    Variable logical = VariableHelper.convert(result.getName(), result.getValue(), result.getTypeName(), false,
        false, VisibilityType.EXPRESSION_VARIABLE);
    logicalValues.add(logical);
    return logical;
  }

  private void releaseLogicalValues() {
    for (Variable logical : logicalValues) {
      logical.release();
    }
    logicalValues.clear();
  }

  private String detail(TreeNode node) {
    return node.value.toStringEquivalent(thread(), detailFormatters);
  }

  private static Memento save(boolean expanded, boolean selected, TreeNode[] nodes) {
    Memento memento = new Memento(expanded, selected);
    for (TreeNode node : nodes == null ? new TreeNode[0] : nodes) {
      if (node.expanded || node.selected) {
        memento.children.putIfAbsent(node.value.getName(), save(node.expanded, node.selected, node.children));
      }
    }
    return memento;
  }

  private void restore(TreeNode[] nodes, Memento memento) {
    for (TreeNode node : nodes) {
      Memento state = memento.children.get(node.value.getName());
      if (state != null) {
        node.selected = state.selected;
        node.detail = state.selected ? detail(node) : null;
        node.expanded = state.expanded;
        if (state.expanded) {
          restore(children(node), state);
        }
      }
    }
  }

  /** Builds the children again, keeping expansion and selection, after filters or definitions changed. */
  private void rebuild() {
    Memento memento = save(true, false, roots);
    releaseLogicalValues();
    for (TreeNode root : roots) {
      root.children = null;
      root.logical = null;
      root.expanded = false;
      root.selected = false;
      root.detail = null;
    }
    restore(roots, memento);
  }
}
