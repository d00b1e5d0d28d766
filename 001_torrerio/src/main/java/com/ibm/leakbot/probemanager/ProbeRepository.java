package com.ibm.leakbot.probemanager;

import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.regions.RegionChangeDetector;

import java.util.ArrayList;

/**
 * ProbeRepository manages an interrelated set of ChangeDetectors and Traversals.
 */
public interface ProbeRepository {
  
  void registerChangeDetector(RegionChangeDetector changeDetector);

  int numRegionChangeDetectors();
  /**
   * Counts distinct traversals. DefaultProbeManagerImpl only starts probing when the total over
   * all repositories is above zero.
   */
  int numTraversals();
  
  void finishedAnalysis();
  
  void publish(LBEventSource ed);
    
  /** will gather lockdown objects that are published, rather than publish them directly */
  void gatherLockdowns(ArrayList lockdownObjects);
}
