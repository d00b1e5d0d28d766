package torrerio.tree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import torrerio.entities.JClass;
import torrerio.entities.JObject;

/**
 * Enumerates objects in a heap object graph.  This is used to keep a collection
 * of objects to display.
 * @see ObjectEnumeratorData
 */
public class ObjectEnumerator implements Enumeration {

  private int index = 0;
  private ObjectEnumeratorData[] _found;
  /**
   * Maps each JObject to its ObjectEnumeratorData. _found is an array snapshot for indexed access;
   * every change sets it to null, and it is rebuilt on demand.
   */
  final Hashtable _data = new Hashtable();

public ObjectEnumerator() {
}

public ObjectEnumerator(JClass c) {
  add(c);
}

public void add(JClass c) {
  int i = 0;
  int n = c.numberOfInstances();
  while (i < n)
    add(c.instance(i++));
}

public void add(JObject o) {
  _data.put(o, new ObjectEnumeratorData(o));
  _lastObject = null;
  // Replaces any existing entry with a fresh one, unlike addUnique, which increments multiplicity.
  _found = null;
}

/**
 * Add any JObjects referenced in a rooted sense through fields and array
 * elements of o to list of objects.  If object was previously in the list,
 * increments multiplicity.
 */
public void addReferands(JObject o) {
  Iterator elements = o.referands();
  while (elements.hasNext())
    addUnique((JObject) elements.next());
}

/**
 * Add any JObjects referenced by fields and array elements of o to list of
 * objects.  If object was previously in the list, increments multiplicity.
 */
public void addReferees(JObject o) {
  int last = o.numRefs();
  for (int i=0 ; i<last ; i++) {
    JObject ref = (JObject) o.ref(i);
    if (ref != null)
      addUnique(ref);
  }
}

/**
 * Remembers the last object passed to addUnique, so runs of the same object skip the Hashtable
 * lookup.
 */
ObjectEnumeratorData _last = null;
JObject _lastObject = null;

/**
 * Add a particular object to the list, or increment its multiplicity if it's
 * already there.
 */
public void addUnique(JObject o) {
  if (_lastObject == o)
    _last.incrMultiplicity();
  else {
    ObjectEnumeratorData ed = (ObjectEnumeratorData) _data.get(o);
    if (ed == null) {
      ed = new ObjectEnumeratorData(o);
      _data.put(o, ed);
    }
    else {
      ed.incrMultiplicity();
    }
    _last = ed;
    _lastObject = o;
  }
  _found = null;
}

public JObject elementAt(int position) {
  if (_found == null)
    initFound();
  return _found[position].object();
}

/**
 * Before a snapshot exists this returns the Hashtable's own enumeration. Afterwards it returns
 * this, which continues from the current index.
 */
public Enumeration elements() {
  if (_found == null)
    return _data.elements();
  return this;
}

public boolean hasLessElements() {
  return index >= 0;
}

public boolean hasMoreElements() {
  if (_found == null)
    initFound();
  return index < _found.length;
}

public int indexOf() {
  return index;
}

/**
 * Snapshot order follows Hashtable enumeration and has no defined order until sort() is called.
 */
void initFound() {
  _found = new ObjectEnumeratorData[_data.size()];
  Enumeration e = _data.elements();
  int count = 0;
  while (e.hasMoreElements())
    _found[count++] = (ObjectEnumeratorData) e.nextElement();
}

public Object nextElement() {
  if (_found == null)
    initFound();
  if (index < 0) {
    index = 0;
  }
  // Returns the element at index, then leaves index one past it.
  return _found[index++];
}

public int numrefs(int position) {
  if (_found == null)
    initFound();
  return _found[position].multiplicity();
}

/**
 * Clamps to the last element, then returns it and steps back. After element 0 the index is -1 and
 * hasLessElements is false.
 */
public Object previousElement() {
  if (_found == null)
    initFound();
  if (index >= _found.length)
    index = _found.length - 1;
  return _found[index--];
}

/**
 * Quicksort by the class name of each object, using the middle entry as pivot swapped to first. An
 * entry whose class or pivot class is null is never moved before the pivot.
 */
protected void quickNameSort(int first, int last) {
  if (first >= last)
    return;
  quickswap(first, (first+last)/2);
  int lastFound = first;
  for (int i=first+1 ; i<=last ; i++) {
    JClass itemClass = (JClass) _found[i].object().instanceOf();
    JClass firstClass = (JClass) _found[first].object().instanceOf();
    if (itemClass != null && firstClass != null 
      && itemClass.toString().compareTo(firstClass.toString()) < 0)
      quickswap(++lastFound, i);
  }
  quickswap(first, lastFound);
  quickNameSort(first, lastFound-1);
  quickNameSort(lastFound+1, last);
}

protected void quickswap(int a, int b) {
  ObjectEnumeratorData temp = _found[a];
  _found[a] = _found[b];
  _found[b] = temp;
}

public int size() {
  return _data.size();
}

/**
 * Always rebuilds the snapshot first, so indices from the earlier order no longer apply.
 */
public void sort() {
  initFound();
  quickNameSort(0, _found.length-1);
}

public String toString() {
  return _data.toString();
}

}
