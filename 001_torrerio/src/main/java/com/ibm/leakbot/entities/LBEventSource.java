/*
 * Declares the operations that drive Leakbot input events. They cover the online probe interval
 * and probing control, named publication, change-detector sampling, and region and traversal
 * publication. They also cover loading and validating a trace file, marking a generation, dumping
 * references and connecting to a JVM.
 */
package com.ibm.leakbot.entities;

import com.ibm.leakbot.exceptions.LeakbotException;
import com.ibm.leakbot.regions.RegionChangeDetector;

/**
 *
 * Interface for deterministic simulation of the Leakbot input events.
 */
public interface LBEventSource {

  void setLeakbotOnlineProbeInterval(int millis);
  void beginLeakbotPublication(String suggestedName);
  void endLeakbotPublication();

  void enableLeakbotOnlineProbing();
  void pauseLeakbotOnlineProbing();
  void resetLeakbotOnlineProbing();

  void setChangeDetectorSampleProbability(RegionChangeDetector rcd, float probability);
  void publishRegionChangeDetector(String regionKey);

  void publishTraversal(String regionKey);
  
  void loadTraceFile();

//Execute trace validation.
  void validateTraceFile() throws LeakbotException;
  
  void markGeneration();

  void dumpReferences();

  boolean tryConnectingToJVM(boolean draftInProgress);

}
