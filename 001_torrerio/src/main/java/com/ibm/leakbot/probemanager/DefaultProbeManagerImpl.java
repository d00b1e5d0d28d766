/*
 * Keeps the probing on/off flag and the probe interval, and publishes lockdown objects and
 * repository data to an event source. startTracking turns probing on only when the repositories
 * hold at least one traversal, and the interval reaches the source only while probing is on. Each
 * probe fire reads the monitor's size counters and classifies its history as growing, flatlining,
 * shrinking or alternating. It signals that trend, then rescales the monitor's sample probability
 * by the sign of delta, clamped to 0.1 to 1.0.
 */
package com.ibm.leakbot.probemanager;

import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.io.LeakbotAssistant;
import com.ibm.leakbot.regions.MonitoredRegionChangeDetector;
import com.ibm.leakbot.regions.RCDAlternaterEvent;
import com.ibm.leakbot.regions.RCDFlatlineEvent;
import com.ibm.leakbot.regions.RCDGrowthEvent;
import com.ibm.leakbot.regions.RCDSampleProbabilityUpdateEvent;
import com.ibm.leakbot.regions.RCDShrinkEvent;
import com.ibm.leakbot.regions.Traversal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * DefaultProbeManagerImpl coordinates a collection of ProbeRepositories
 */
public class DefaultProbeManagerImpl implements ProbeManager {
  public static int[] possibleProbeIntervals() {
    return _possibleProbeIntervals_in_millis;
  }

  final static int[] _possibleProbeIntervals_in_millis = { 1000, 2000, 5000, 10000, 25000 };
  /**
   * Index 2 of the interval table, so probing defaults to 5000 ms.
   */
  final static int DEFAULT_PROBE_INTERVAL = _possibleProbeIntervals_in_millis[2];

  final static float MIN_SAMPLE_PROBABILITY = 0.1f;
  final static float MAX_SAMPLE_PROBABILITY = 1.0f;

  /**
   * Holds ProbeRepository instances; every walk over it casts each element to that type.
   */
  final Collection _probes = new ArrayList();

  boolean _isProbingEnabled = false;
  int _probeInterval = DEFAULT_PROBE_INTERVAL;

  public boolean isProbingEnabled() { return _isProbingEnabled; }
  /**
   * The interval is stored even while probing is off, and startTracking sends it to the source
   * when probing begins.
   */
  public void setProbeInterval(LBEventSource src, int i) { _probeInterval = i; publishProbeInterval(src); }
  void publishProbeInterval(LBEventSource src) { if (isProbingEnabled()) src.setLeakbotOnlineProbeInterval(_probeInterval); }
  
  /**
   * Gathers lockdowns from all repositories into one list and formats them as the count followed
   * by each value, each value followed by a space, e.g. "2 17 42 ". Every gathered element must be
   * an Integer or the cast fails.
   */
  StringBuffer lockdownObjects(LBEventSource src) {
    ArrayList lockdownObjects = new ArrayList();
    for (Iterator itr = _probes.iterator(); itr.hasNext();) {
      ProbeRepository probeRepository = (ProbeRepository)itr.next();      
      probeRepository.gatherLockdowns(lockdownObjects);
    }
    
    StringBuffer lockdowns = new StringBuffer();
    lockdowns.append(lockdownObjects.size());
    lockdowns.append(" ");
    for (Iterator itr = lockdownObjects.iterator(); itr.hasNext();) {
      Integer obj = (Integer)itr.next();
      lockdowns.append(obj).append(" ");
    }
    return lockdowns;    
  }
  
  public void publish(LBEventSource src) {
    // All lockdowns are gathered and formatted before any repository publishes, so the begin call
    // carries the full set for the whole publication.
    src.beginLeakbotPublication(new String(lockdownObjects(src)));
    for (Iterator itr = _probes.iterator(); itr.hasNext();) {
        ProbeRepository probeRepository = (ProbeRepository) itr.next();
        probeRepository.publish(src);      
    }
    src.endLeakbotPublication();
  }

  /**
   * Sums the traversals across all repositories; startTracking uses it to decide whether there is
   * anything to probe.
   */
  int numTraversals() {
    int count = 0;
    for (Iterator itr = _probes.iterator(); itr.hasNext();) {
      ProbeRepository probeRepository = (ProbeRepository)itr.next();
      count += probeRepository.numTraversals();
    }
    return count;
  }
  
  public void startTracking(LBEventSource src, LeakbotAssistant assistant) {
    if (!isProbingEnabled()) { // don't start probing if there are no traversals for me to watch
      if (numTraversals() > 0) {
        // The flag is set before publishProbeInterval, which checks it; in the other order the
        // interval would not be sent.
        _isProbingEnabled = true;
        assistant.setActive(true, _probeInterval);
        publishProbeInterval(src);
        src.enableLeakbotOnlineProbing();      
      }
    }
  }

  /**
   * Unlike startTracking, this runs whether or not probing is currently on.
   */
  public void pauseTracking(LBEventSource src, LeakbotAssistant assistant) {
    _isProbingEnabled = false;
    assistant.setActive(false, _probeInterval);
    src.pauseLeakbotOnlineProbing();
  }

  public void terminateTracking(LBEventSource src, LeakbotAssistant assistant) {
	// Clears the flag and resets the source without calling the assistant.
	_isProbingEnabled = false;
    src.resetLeakbotOnlineProbing();
  }
  
  public void handleProbeFire(LBEventSource commSource, int delta, MonitoredRegionChangeDetector monitor) {
    {
      // The tests read only the monitor's counters and run in this order, so grower wins over
      // flatliner. E.g. 10 updates, 6 flatlines and 4 increases: 4/4 passes the first grower test
      // but 4/10 fails the second, 6/10 is not above 0.6, and with no decreases it falls through
      // to alternater.
      if (looksLikeGrower(delta, monitor))   signalGrower(delta, monitor);
      else if (looksLikeFlatliner(delta, monitor))    signalFlatliner(delta, monitor);
      else if (looksLikeShrinker(delta, monitor))     signalShrinker(delta, monitor);      
      else       signalAlternater(delta, monitor);
    }
    
    // Scaling follows the sign of delta. For example, 0.5 becomes 0.65 when positive, 0.45 at
    // zero and 0.375 when negative.
    if (0 < delta)        updateSampleProbability(commSource, 1.3f, monitor);
    else if (0 == delta)  updateSampleProbability(commSource, 0.9f, monitor);
    else                       updateSampleProbability(commSource, 0.75f, monitor);
  }

  public void handleTraversalInvalidated(Traversal t) {
  }

  public void handleTraversalRouteUpdate(Traversal t, int oldIndex, int newIndex) {
    
  }

  /**
   * Each signal marks the trend on the monitor's region first, then delivers the matching event
   * carrying the delta.
   */
  void signalGrower(int value, MonitoredRegionChangeDetector monitor) {
    monitor.region().inGrowerTrend();
    new RCDGrowthEvent(value, monitor).deliver();    
  }
  void signalShrinker(int value, MonitoredRegionChangeDetector monitor) {
    monitor.region().inShrinkerTrend();
    new RCDShrinkEvent(value, monitor).deliver();    
  }
  void signalFlatliner(int value, MonitoredRegionChangeDetector monitor) {
    monitor.region().inFlatlinerTrend();
    new RCDFlatlineEvent(value, monitor).deliver();        
  }
  void signalAlternater(int value, MonitoredRegionChangeDetector monitor) {
    monitor.region().inAlternaterTrend();
    new RCDAlternaterEvent(value, monitor).deliver();            
  }
  
  /**
   * Needs at least two ups and two downs, plus either ups exceeding downs by at most 3 or their
   * ratio within 10% of 1; e.g. 5 ups and 3 downs pass because 5 - 3 = 2.
   */
  boolean looksLikeAlternater(int value, MonitoredRegionChangeDetector monitor) {
    int up = monitor.numSizeIncreases();
    int down = monitor.numSizeDecreases();
    return (down >= 2 &&
            up >= 2 &&
    	      (
    	        ((up - down) <= 3) ||
    	        (Math.abs((double)up / (double)down - 1.0) <= 0.1) // ups and downs within 10% of each other
    	      ));    
  }
  
  /**
   * Increases must exceed 90% of the non-flat updates and 60% of all updates. E.g. 10 updates, 2
   * flatlines and 8 increases give 8/8 = 1.0 and 8/10 = 0.8, so the monitor is a grower.
   */
  boolean looksLikeGrower(int value, MonitoredRegionChangeDetector monitor) {
    return
      (
        ((double)monitor.numSizeIncreases() / (monitor.numSizeUpdates() - monitor.numSizeFlatlines())) > 0.9 &&
        ((double)monitor.numSizeIncreases() / monitor.numSizeUpdates()) > 0.6
      );
  }

  /**
   * E.g. 7 flatlines in 10 updates gives 0.7, a flatliner, while exactly 6 gives 0.6, which is
   * not.
   */
  boolean looksLikeFlatliner(int value, MonitoredRegionChangeDetector monitor) {
    return
      ((float)monitor.numSizeFlatlines() / monitor.numSizeUpdates()) > 0.6;
  }
    
  /**
   * Mirrors looksLikeGrower, using decreases in place of increases.
   */
  boolean looksLikeShrinker(int value, MonitoredRegionChangeDetector monitor) {
    return
      (
        ((double)monitor.numSizeDecreases()) / (monitor.numSizeUpdates() - monitor.numSizeFlatlines()) > 0.9 &&
        ((double)monitor.numSizeDecreases() / monitor.numSizeUpdates()) > 0.6
      );
  }
  
  void updateSampleProbability(LBEventSource commSource, float scale, MonitoredRegionChangeDetector monitor) {
    // E.g. 0.9 scaled by 1.3 gives 1.17, which is clamped to 1.0; if the monitor already holds
    // 1.0, the method returns early and nothing is delivered or sent.
    float result = monitor.sampleProbability() * scale;
    if (result > MAX_SAMPLE_PROBABILITY) result = MAX_SAMPLE_PROBABILITY;
    else if (result < MIN_SAMPLE_PROBABILITY) result = MIN_SAMPLE_PROBABILITY;
    if (result == monitor.sampleProbability()) return;
    // The event is delivered before the monitor and the source see the new value.
    new RCDSampleProbabilityUpdateEvent(monitor, result).deliver();    
    monitor.setSampleProbability(result);
    commSource.setChangeDetectorSampleProbability(monitor, result);
  }
  
  /** Weighs increases, flatlines and decreases into a clamped sample probability; returns whether it changed */
  boolean updateSampleProbability2(MonitoredRegionChangeDetector monitor) {
    int up = monitor.numSizeIncreases();
    int down = monitor.numSizeDecreases();
    int flat = monitor.numSizeFlatlines();    
    // Increases count fully, flatlines count 0.4 each and decreases subtract 0.05 each. E.g. 6 up,
    // 3 flat and 1 down over 10 updates: (6 + 1.2 - 0.05) / 10 = 0.715.
    float result = (up + (float)flat * 0.4f + (-0.05f * down)) / monitor.numSizeUpdates();
    if (result > MAX_SAMPLE_PROBABILITY) result = MAX_SAMPLE_PROBABILITY;
    else if (result < MIN_SAMPLE_PROBABILITY) result = MIN_SAMPLE_PROBABILITY;
    if (result == monitor.sampleProbability()) return false;
    new RCDSampleProbabilityUpdateEvent(monitor, result).deliver();    
    // Only the event and the monitor get the new value; no event source is told here.
    monitor.setSampleProbability(result);    
    return true;    
  }

  interface Publisher {
    void publishSampleProbability(MonitoredRegionChangeDetector monitor);
  }
}
