/*
 * Holds a set of region change detectors and a map of their traversals keyed by equality, so equal
 * traversals are kept once. Registering a detector attaches it to a traversal. publish and
 * gatherLockdowns both walk the detectors and then the traversals, either sending each one to an
 * event source or collecting its lockdowns into a list.
 */
package com.ibm.leakbot.probemanager;

import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.regions.MonitoredRegionChangeDetector;
import com.ibm.leakbot.regions.RegionChangeDetector;
import com.ibm.leakbot.regions.Traversal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DefaultProbeRepositoryImpl implements ProbeRepository {

  final Set _regionChangeDetectors = new HashSet();
  final Map  _traversals = new HashMap();

  public void registerChangeDetector(RegionChangeDetector d) {
    // A detector already in the set is ignored, so registering it twice does not attach it twice.
    if (!_regionChangeDetectors.add(d)) return; 
    Traversal t = d.traversal();
    Traversal tmp = (Traversal)_traversals.get(t);
    if (null == tmp) {
      // A new traversal is stored as its own key and value; the detector is then attached to what
      // intern() returns rather than to the stored instance.
      _traversals.put(t, t);
      tmp = d.traversal().intern();      
    }
    tmp.addRegionChangeDetector(d);
  }

  public int numRegionChangeDetectors() {
    return _regionChangeDetectors.size();
  }

  public int numTraversals() {
    return _traversals.size();
  }
  
  public void finishedAnalysis() {
    for (Iterator itr = _regionChangeDetectors.iterator(); itr.hasNext();) {
      RegionChangeDetector c = (RegionChangeDetector)itr.next();
      c.finishedInitialPass();
    }
  }

  public void gatherLockdowns(ArrayList result) {
    publishRegionChangeDetectors(null, result);
    publishTraversals(null, result);    
  }
  
  public void publish(LBEventSource src) {
    publishRegionChangeDetectors(src, null);
    publishTraversals(src, null);    
  }
  
  /**
   * A non-null list selects gathering, and src is not used; with a null list each detector
   * publishes to src. Every registered detector must be a MonitoredRegionChangeDetector or the
   * cast fails, and HashSet iteration gives the detectors no fixed order.
   */
  void publishRegionChangeDetectors(LBEventSource src, ArrayList gatherHere) {    
    for (Iterator itr = _regionChangeDetectors.iterator(); itr.hasNext();) {
      MonitoredRegionChangeDetector d = (MonitoredRegionChangeDetector)itr.next();
      if (gatherHere != null) d.gatherLockdowns(gatherHere);      
      else d.publish(src);
    }
  }

  void publishTraversals(LBEventSource src, ArrayList gatherHere) {
    for (Iterator itr = _traversals.values().iterator(); itr.hasNext();) {
      Traversal t = (Traversal)itr.next();
      if (gatherHere != null) t.gatherLockdowns(gatherHere);
      else t.publish(src);
    }    
  }
  
  public void handleProbeFire(RegionChangeDetector changeDetector, int delta) {
    
  }

  public void handleTraversalInvalidated(Traversal t) {
  }

  public void handleTraversalRouteUpdate(Traversal t, int oldPartialPlanIndex, int newPartialPlanIndex) {
  }
}
