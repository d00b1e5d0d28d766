package torrerio.entities;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tree.StdInvocation;

/**
 * A path ends at a "leaf" method of this thread and goes back to the root along the path generating this leaf
 */
public class JPath extends JElement {
  /**
   * Every path ever created, in creation order; nothing shown removes entries.
   */
  static final Vector _allPaths = new Vector();
  // number of distinct JPaths created
  static int _nextPathNumber = 0;
  
  // root of tree to which this path belongs; designates a thread
  final StdInvocation _head;
  // leaf of this path
  final StdInvocation _tail;
  public JPath(StdInvocation head, StdInvocation tail) {
    // Path ids start at 0 because of the post-increment.
    super(_nextPathNumber++);
    _head = head;
    _tail = tail;
  }
  /**
   * Create a path, and add it to the internal vector.
   */
  public static void addPath(StdInvocation head, StdInvocation tail) {
    JPath path = new JPath(head, tail);
    _allPaths.addElement(path);
  }
  public static Enumeration all() {
    return _allPaths.elements();
  }
  /**
   * Returns the shared vector itself, so changes made through it also show in all().
   */
  public static Vector allVector() {
    return _allPaths;
  }
  /**
   * Root of the tree to which this path belongs.
   */
  public StdInvocation head() {
    return _head;
  }
  public int objectsOnPath() {
    int ret = 0;
    // Walks from the leaf up through parent() to the root, counting constructor invocations.
    for(StdInvocation cur = _tail; cur != null; cur = (StdInvocation)cur.parent()) {
      if(cur.message().isConstructor()) {
        ++ret;
      }
    }
    return ret;
  }
  /**
   * Number of invocations on the path.
   */
  public int length() {
    int ret = 0;
    for(StdInvocation cur = _tail; cur != null; cur = (StdInvocation)cur.parent()) {
      ++ret;
    }
    return ret;
  }
  /**
   * Looks up the registered TreeModel component and returns the root of the tree for the given
   * invocation's thread.
   */
  public static StdInvocation rootOfTree(StdInvocation any) {
    TreeModel model = (TreeModel) Torrerio.getComponent(TreeModel.class.getName());
    return (StdInvocation) model.root(any.thread());
  }
  public StdInvocation tail() {
    return _tail;
  }
  /**
   * Sum of getBaseTime over every invocation from the leaf to the root.
   */
  public long timeOnPath() {
    long ret = 0;
    for(StdInvocation cur = _tail; cur != null; cur = (StdInvocation)cur.parent()) {
      ret += cur.getBaseTime();
    }
    return ret;
  }
  public JThread thread() {
    return _tail.thread();
  }
}
