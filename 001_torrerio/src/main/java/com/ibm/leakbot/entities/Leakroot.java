package com.ibm.leakbot.entities;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.io.ObjectPrinter;
import com.ibm.leakbot.regions.RegionView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * A candidate leak root: the root object plus the regions, views and change detectors built from
 * it.
 */
public interface Leakroot {
  LBObject rootObject();
  int index();
  double leakMetric();
  int numRegions();
  int numViews();
  int numRegionChangeDetectors();
  int numTraversals();
  Leakbot bot();
  Iterator regions();
  Iterator views();
  
  // return the number of regions generated
  int generateRegions();
  /**
   * Receives the highest region rank over all candidates; regions ranked too low against it are
   * pruned.
   */
  void finishRegionGeneration(double maxRegionRank);
  void generateChangeDetectors();

  RegionView findRegionWithMaxRank();
  
  /**
   * Check this before relying on ownedObjectCache.
   */
  boolean hasValidOwnedObjectCache();
  Set ownedObjectCache();

  void gatherLockdowns(ArrayList lockdowns);
  void publish(LBEventSource source);
  void publishSelf(StringBuffer buf);

  String toString(ObjectPrinter usePrinter);
}
