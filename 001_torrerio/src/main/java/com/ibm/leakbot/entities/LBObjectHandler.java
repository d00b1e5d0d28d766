package com.ibm.leakbot.entities;

/**
 * Visitor over LBObjects. The boolean result of handle decides whether the walk continues.
 */
public interface LBObjectHandler {

  // return true if should stop iteration
  boolean handle(LBObject obj);

}
