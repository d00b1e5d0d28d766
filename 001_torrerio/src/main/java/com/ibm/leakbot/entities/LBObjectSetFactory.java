package com.ibm.leakbot.entities;

import java.util.Vector;

public interface LBObjectSetFactory {
  /**
   * Builds a set from a raw, untyped Vector. allObjects returns the full set.
   */
  public LBObjectSet construct(Vector actualObjects);
  public LBObjectSet allObjects();
}
