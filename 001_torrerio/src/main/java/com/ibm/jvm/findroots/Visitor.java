package com.ibm.jvm.findroots;

/**
 * Walked through a SimpleGraph by its dfs. Nodes are graph indices; the start node has depth 0.
 */
public abstract class Visitor {

  /**
   * Called once, before the first node.
   */
  public abstract void init();

  /**
   * Called the first time the search reaches a node.
   */
  public abstract void enterNode(int idx, int depth);

  /**
   * Called after enterNode: false keeps the search from going on to the node's children.
   */
  public abstract boolean continueSearch(int idx, int depth);

  /**
   * @return what dfs returns, asked for once the search is over
   */
  public abstract Object result();
}
