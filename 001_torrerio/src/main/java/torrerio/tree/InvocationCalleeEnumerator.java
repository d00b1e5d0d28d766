/*
 * Enumerates the invocations below a root in post-order: a callee's own callees come before it,
 * and siblings go in index order. An IntStack holds the callee index taken at each level from the
 * root down to _current, so the next step needs only that index and the caller link.
 */
package torrerio.tree;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import torrerio.util.IntStack;

/**
 * InvocationCalleeEnumerator enumerates over the callees of a given invocation.
 */
public class InvocationCalleeEnumerator implements Enumeration {

protected Invocation          _root;
protected Invocation          _current;
protected boolean             _includeRoot;
protected IntStack            _stack;

public InvocationCalleeEnumerator(Invocation root) {
  this(root, false);
}

public InvocationCalleeEnumerator(Invocation root, boolean includeRoot) {
  _root = root;
  _includeRoot = includeRoot;
  _current = null;
  _stack = IntStack.create();
}

public boolean hasMoreElements() {
  // With the root included, the walk ends once the root has been returned. Otherwise it ends at
  // the root's last callee, which post-order returns after all the others, so a root without
  // callees yields nothing.
  if (_includeRoot) {
    if (_current == _root)
      return false;
  }
  else {
    int numberOfCallees = _root.numberOfCallees();
    if (numberOfCallees == 0 || _current == _root.callee(numberOfCallees-1))
      return false;
  }
  return true;
}

public Object nextElement() {
  if (!hasMoreElements())
    throw new NoSuchElementException();
  if (_current == null) {
    _current = _root;
    positionAtFirstLeaf();
  }
  else {
    // Pop the index of _current within its caller, then enter the next sibling down to its first
    // leaf, or return the caller if there is no sibling. For a root with callees A (holding B, C)
    // and D, the order is B, C, A, D, then the root if included.
    int nextIndex = _stack.pop() + 1;
    Invocation invocation = _current.caller();
    if (nextIndex < invocation.numberOfCallees()) {
      _current = invocation.callee(nextIndex);
      _stack.push(nextIndex);
      positionAtFirstLeaf();
    }
    else {
      _current = invocation;
    }
  }
  return _current;
}

protected void positionAtFirstLeaf() {
  while (_current.numberOfCallees() > 0) {
    _stack.push(0);
    _current = _current.callee(0);
  }
}

}
