/*
 * Collects the matching invocations of a tree into a list, then lets callers move a cursor back
 * and forth over it. Each add method sets one criterion and searches the subtree recursively,
 * comparing by identity and adding a node before its callees. Repeated adds append to the same
 * list, so an invocation that matches two searches appears twice.
 */
package torrerio.tree;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;

/**
 * Used to search for nodes in invocation tree
 */

public class InvocationEnumerator implements Enumeration {

private JMessage _msg;
private JObject _object;
private JClass _class;
private int index;
private Vector found;

public InvocationEnumerator() {
  super();
  // The cursor starts before the first element, so the first nextElement returns index 0.
  index = -1;
  found = new Vector();
}

public InvocationEnumerator(Invocation t, JMessage m) {
  this();
  add(t,m);
}

public InvocationEnumerator(Invocation t, JObject o) {
  this();
  add(t,o);
}

public void add(Invocation t) {
  found.addElement(t);
}

public void add(Invocation t, JMessage m) {
  _msg = m;
  if (t == null)
    return;
  traverseWithMethod(t);
}

public void add(Invocation t, JObject o) {
  _object = o;
  if (t == null)
    return;
  traverseWithObject(t);
}

public void addByClass(Invocation t, JClass c) {
  _class = c;
  if (t == null)
    return;
  traverseWithClass(t);
}

public void addByImplementor(Invocation t, JClass c) {
  _class = c;
  if (t == null)
    return;
  traverseWithImplementor(t);
}

public Object currentElement() {
  // Clamps the cursor into 0..size-1 before reading, so after setIndex or after running past
  // either end it returns the nearest element. For example, with 3 found and index 5, index
  // becomes 2.
  if (index < 0)
    index = 0;
  if (index >= found.size())
    index = found.size() - 1;
  return found.elementAt(index);
}

public boolean hasLessElements() {
  return index > 0 ;
}

public boolean hasMoreElements() {
  return index < found.size() - 1;
}

public int indexOf() {
  return index;
}

public Object nextElement() {
  // Indexes below -1 are first raised to -1, so the increment lands on 0 or beyond.
  if (index < -1) {
    index = -1;
  }
  index++;
  return found.elementAt(index);
}

public Object previousElement() {
  // Indexes above size are lowered to size, so after the decrement the cursor is at most size-1.
  if (index > found.size()) {
    index = found.size();
  }
  index--;
  return found.elementAt(index);
}

public void setIndex(int i) {
  index = i;
}

public int size() {
  return found.size();
}

private void traverseWithClass(Invocation t) {
  if (t.object().instanceOf() == _class) {
    found.addElement(t);
  }
  int num = t.numberOfCallees();
  for (int i=0 ; i< num ; i++) {
    traverseWithClass(t.callee(i));
  }
}

private void traverseWithImplementor(Invocation t) {
  if (t.implementor() == _class) {
    found.addElement(t);
  }
  int num = t.numberOfCallees();
  for (int i=0 ; i< num ; i++) {
    traverseWithImplementor(t.callee(i));
  }
}


private void traverseWithMethod(Invocation t) {
  if (t.message() == _msg) {
    found.addElement(t);
  }
  int num = t.numberOfCallees();
  for (int i=0 ; i< num ; i++) {
    traverseWithMethod(t.callee(i));
  }
}

private void traverseWithObject(Invocation t) {
  if (t.object() == _object) {
    found.addElement(t);
  }
  int num = t.numberOfCallees();
  for (int i=0 ; i< num ; i++) {
    traverseWithObject(t.callee(i));
  }
}
}
