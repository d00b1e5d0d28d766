/*
 * A HashSet with two sentinels: SELF reports isSelf and a size fixed at 1 whatever it holds,
 * UNIVERSE reports isUniverse, and ordinary sets answer false to both.
 */
package com.ibm.leakbot.graph;

import java.util.Collection;
import java.util.HashSet;

public class DomSet extends HashSet {
  public DomSet() { ; }
  public DomSet(Collection initialStuff) { super(initialStuff); }

  public boolean isSelf() { return false; }
  public boolean isUniverse() { return false; }

  static final DomSet SELF = new DomSet() {
      public boolean isSelf() { return true; }
      public int size() { return 1; }
    };

  static final DomSet UNIVERSE = new DomSet() {
      public boolean isUniverse() { return true; }
    };

  public static DomSet self() { return SELF; }  
  public static DomSet universe() { return UNIVERSE; }
}
