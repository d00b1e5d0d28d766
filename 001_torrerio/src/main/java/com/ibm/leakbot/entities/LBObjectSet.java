package com.ibm.leakbot.entities;

/**
 * Row-indexed view of objects. Rows are counted by getRowCount.
 */
public interface LBObjectSet {

  public int getRowCount();
  public LBObject getLBObject(int row);
}
