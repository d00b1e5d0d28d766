/*
 * A HashSet with two shared sentinels; isSelf and isEmpty compare by identity, so a new
 * DefaultReachSet with no elements still reports isEmpty as false.
 */
package com.ibm.leakbot.graph;

import java.util.Collection;
import java.util.HashSet;

public class DefaultReachSet extends HashSet implements ReachSet {

  public DefaultReachSet() {;}

  public DefaultReachSet(Collection initialStuff) {
    super(initialStuff);
  }

  public boolean isSelf() { return (this == SELF); }

  public boolean isEmpty() { return (this == EMPTY); }

  static final ReachSet SELF = new DefaultReachSet();
  static final ReachSet EMPTY = new DefaultReachSet();

  public static ReachSet self() { return SELF; }
  public static ReachSet empty() { return EMPTY; }
}
