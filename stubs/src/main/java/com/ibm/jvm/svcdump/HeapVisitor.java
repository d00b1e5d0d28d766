// Stand-in for com.ibm.jvm.svcdump.HeapVisitor of IBM's z/OS SVC dump reader (svcdump), which no registry serves.
package com.ibm.jvm.svcdump;

/**
 * Walked through the heap by Heap.depthFirstSearch; the start object has depth 0.
 */
public interface HeapVisitor {
  void init();

  /**
   * Called the first time the search reaches o.
   */
  void enterNode( HeapObject o, int depth );

  /**
   * False keeps the search from going on below the node just entered.
   */
  boolean continueSearch( int depth );

  /**
   * What depthFirstSearch returns.
   */
  Object result();
}
