package com.ibm.leakbot.graph;

/**
 * An exception that represents failing to find a dominator path.
 */
public class DominatorException extends Exception {
  /**
   * Carries only a message and has no cause.
   */
  public DominatorException(String what) { super(what); }
}
