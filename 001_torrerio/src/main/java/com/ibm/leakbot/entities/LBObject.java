/*
 * Declares one object of the analysed heap. Because it extends LBObjectSet, an object can also be
 * handled as a set. It exposes the object's class, size, generation and outgoing references. It
 * also gives root and liveness checks, leak-root ranks, dominator and entry-point links, and
 * fringe state. Several mark bits and a pruned-parents flag let separate analysis passes tag
 * objects and clear the tags again.
 */
package com.ibm.leakbot.entities;

import java.util.Iterator;

public interface LBObject extends LBObjectSet {

  public boolean isClassObject();
  public LBClass instanceOf();
  public int size();
  public int generation();
  /**
   * Indexes a reference slot from 0 up to numRefs(). A slot can be null:
   * NeighborhoodIntensionalChangeProxy skips null results when it walks the slots.
   */
  public LBObject ref(int i);
  public LBObject onlyReferand();
  public Iterator referands();
  public int numRefs();
  public int numReferands();
  public String fullName();
  
  public void removeRef(LBObject target);

  public void setGeneration(int generation);

  public boolean isSlotUsedGenerically(int index, LBObject referand);

  public int jvmID();
  public int originalOID();


  public boolean isOnFringe();
  public void setOnFringe();
  public boolean isOnHistoricFringe();
  public void clearOnFringe();

  public boolean isArrayOfObjects();
  public boolean isArrayObject();
  public boolean isOnStackRoot();

  public boolean pointsTo(LBObject referand);

  public boolean isFromNewestGeneration();

  public boolean isRunnableObject();

  public boolean isOnlyOnNativeStack();
  public boolean isApplicationObject();

  public boolean isRoot();
  public boolean isJDKRoot();

  public boolean isSyntheticRoot();
  public boolean isRootOfReferenceGraph();

  public boolean isLive();
  public boolean isCollectable();
  public boolean isSunOrJava();
  public boolean isSunOrJavaOrArray();

  public void garbageCollect();


  public void resetCachedLeakProperties();

  public boolean setFixpointEliminated(); // return false if already eliminated


  // return infinity if leakroot rank is indeterminate, or undefined, or infinity
  public float leakrootRank();
  public float step2leakrootRank();
  public float step23leakrootRank();

  public void set_idom(LBObject idom);
  public LBObject idom();

  public boolean isEntryPoint();
  public LBObject getEntryPoint();
  public void setEntryPoint(LBObject entryPoint);// sets the entrypoint
  public void setAsEntryPoint(); // makes this object an entrypoint on its own
  public boolean depreciateRank();
  public boolean appreciateRank();
  public DefaultEntryPointAttributesImpl getEntryPointAttributes();
  public ElidedOwnershipSummary getElidedOwnershipSummary();
  
  // these are for computeEntryPoints, and should not be used otherwise
  void setMark();
  void clearMark();
  boolean isMarked();

  void setMarkB();
  void clearMarkB();
  boolean isMarkedB();
  
  // these are for finding minimal anchor leakroots
  void setMarkC();
  void clearMarkC();
  boolean isMarkedC();
  
  // these are for computeEntryPoints
  void setMarkD();
  void clearMarkD();
  boolean isMarkedD();
  
  public boolean hasPrunedParents();
  public void setHasPrunedParents();
  public void clearHasPrunedParents();
  
}
