package com.ibm.leakbot.graph;

import com.ibm.leakbot.entities.LBObject;

/**
 * A pruner either answers false for every edge, or removes its edges up front and still answers
 * false.
 */
public interface EdgePruner {
  /**
   * @param object object at the start of the edge.
   * @param referand object at the end of the edge.
   * @return <code>true</code> iff the edge from 
   *        <code>object</code> to <code>referand</code>
   *        is pruned.
   */
  boolean 
  isPrunedEdge(LBObject object, LBObject referand);
}
