package com.ibm.jvm.findroots;

import com.ibm.jvm.util.IntegerArray;
import com.ibm.jvm.util.SortListener;

import java.util.Arrays;
import java.util.BitSet;

/**
 * A directed graph of heap objects. Each object is added with the ids it refers to; complete then
 * numbers the objects 0 to n-1 in ascending id order, and from there on nodes are named by that
 * index. References to ids that were never added are dropped. Object sizes are not kept.
 */
public class SimpleGraph {

  private static final int[] NO_REFERENCES = new int[0];

  // Filled by addVertex: for the i-th object added, its id and where its references start in refs.
  private IntegerArray ids = new IntegerArray();
  private IntegerArray firstRef = new IntegerArray();
  private IntegerArray refCount = new IntegerArray();
  private IntegerArray refs = new IntegerArray();

  // Built by complete: node ids in ascending order, and each node's edges, as node indices, at
  // edgeTo[edgeStart[i]] up to edgeTo[edgeStart[i+1]].
  private int[] sortedIds;
  private int[] edgeStart;
  private int[] edgeTo;

  public void addVertex(int id, int[] references, int size) {
    ids.add(id);
    firstRef.add(refs.size());
    refCount.add(references.length);
    for (int i = 0; i < references.length; i++)
      refs.add(references[i]);
  }

  /**
   * Adds an object that refers to nothing.
   */
  public void addVertex(int id, int size) {
    addVertex(id, NO_REFERENCES, size);
  }

  /**
   * Ends the adding and builds the indexed graph.
   */
  public void complete() {
    // sorting the ids carries each object's reference range along with its id
    ids.sort(new SortListener() {
      public void swap(int a, int b) {
        exchange(firstRef, a, b);
        exchange(refCount, a, b);
      }
    });
    sortedIds = ids.toArray();
    int n = sortedIds.length;
    edgeStart = new int[n + 1];
    IntegerArray to = new IntegerArray();
    for (int i = 0; i < n; i++) {
      edgeStart[i] = to.size();
      int first = firstRef.get(i);
      int last = first + refCount.get(i);
      for (int r = first; r < last; r++) {
        int target = idToIndex(refs.get(r));
        if (target >= 0)
          to.add(target);
      }
    }
    edgeStart[n] = to.size();
    edgeTo = to.toArray();
    ids = firstRef = refCount = refs = null;
  }

  private static void exchange(IntegerArray array, int a, int b) {
    int t = array.get(a);
    array.put(a, array.get(b));
    array.put(b, t);
  }

  /**
   * @return the index of the node with this id, or -1 if there is none
   */
  public int idToIndex(int id) {
    int idx = Arrays.binarySearch(sortedIds, id);
    return idx >= 0 ? idx : -1;
  }

  /**
   * @return the id of the node at this index
   */
  public int id(int idx) {
    return sortedIds[idx];
  }

  /**
   * Sets in reachable the index of every node reachable from the node with this id, itself
   * included. Nodes already set are taken as reached and not gone through again.
   *
   * @return the number of nodes newly set; 0 if the id is not in the graph
   */
  public int reachFrom(int id, BitSet reachable) {
    int start = idToIndex(id);
    if (start < 0 || reachable.get(start))
      return 0;
    int[] stack = new int[64];
    int sp = 0;
    stack[sp++] = start;
    reachable.set(start);
    int count = 0;
    while (sp > 0) {
      int node = stack[--sp];
      count++;
      for (int e = edgeStart[node]; e < edgeStart[node + 1]; e++) {
        int child = edgeTo[e];
        if (!reachable.get(child)) {
          reachable.set(child);
          if (sp == stack.length)
            stack = Arrays.copyOf(stack, sp * 2);
          stack[sp++] = child;
        }
      }
    }
    return count;
  }

  /**
   * Searches depth first from the node at index start, entering each node once. A node's
   * children are searched only if the visitor's continueSearch says so.
   *
   * @return the visitor's result
   */
  public Object dfs(Visitor visitor, int start) {
    visitor.init();
    if (start >= 0) {
      BitSet visited = new BitSet(sortedIds.length);
      // the path from start: each node and the next of its edges to follow
      int[] path = new int[64];
      int[] next = new int[64];
      int sp = 0;
      visited.set(start);
      visitor.enterNode(start, 0);
      if (visitor.continueSearch(start, 0)) {
        path[sp] = start;
        next[sp++] = edgeStart[start];
      }
      while (sp > 0) {
        int node = path[sp - 1];
        int e = next[sp - 1];
        if (e == edgeStart[node + 1]) {
          sp--;
          continue;
        }
        next[sp - 1] = e + 1;
        int child = edgeTo[e];
        if (visited.get(child))
          continue;
        visited.set(child);
        int depth = sp;
        visitor.enterNode(child, depth);
        if (visitor.continueSearch(child, depth)) {
          if (sp == path.length) {
            path = Arrays.copyOf(path, sp * 2);
            next = Arrays.copyOf(next, sp * 2);
          }
          path[sp] = child;
          next[sp++] = edgeStart[child];
        }
      }
    }
    return visitor.result();
  }
}
