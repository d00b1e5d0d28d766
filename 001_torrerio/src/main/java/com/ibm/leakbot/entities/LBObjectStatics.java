package com.ibm.leakbot.entities;

public interface LBObjectStatics {

  /**
   * reserveMarks and finishedWithMarks bracket use of the per-object mark bits on LBObject.
   */
  boolean reserveMarks();
  void finishedWithMarks();
  void clearAllMarks();
  
  void invalidatePrecomputations();

  long fringePopulation();
  int totalNumberOfObjects();
  int numberOfSummarizedObjects();

}
