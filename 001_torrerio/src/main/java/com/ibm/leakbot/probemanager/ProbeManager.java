package com.ibm.leakbot.probemanager;

import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.io.LeakbotAssistant;
import com.ibm.leakbot.regions.MonitoredRegionChangeDetector;
import com.ibm.leakbot.regions.Traversal;

/**
 * ProbeManager coordinates a collection of ProbeRepositories.
 */
public interface ProbeManager {

  /**
   * In DefaultProbeManagerImpl this is true from a successful startTracking until the next pause
   * or terminate.
   */
  boolean isProbingEnabled();
  /**
   * The interval is in milliseconds, like the values of
   * DefaultProbeManagerImpl.possibleProbeIntervals.
   */
  void setProbeInterval(LBEventSource ed, int i);
  
  /** Publishes the lockdown objects and the data of all probe repositories */
  void publish(LBEventSource ed);

  /** initializes probing  */
  void startTracking(LBEventSource ed, LeakbotAssistant assistant);

  /** pauses probing */
  void pauseTracking(LBEventSource ed, LeakbotAssistant assistant);
  
  /** turns off probing and resets the collected data */
  void terminateTracking(LBEventSource ed, LeakbotAssistant assistant);
  
  /** A ChangeDetector is reporting a size change.
   * the reported amount will be negative if the container is shrinking
   */
  void handleProbeFire(LBEventSource ed, int numElements, MonitoredRegionChangeDetector changeDetector);

  /** the traversal has become invalid and is no longer operational */
  void handleTraversalInvalidated(Traversal traversal);

  /** while monitoring a traversal, we found a new route to the target instance */
  void handleTraversalRouteUpdate(Traversal traversal, int oldPartialPlanIndex, int newPartialPlanIndex);
}
