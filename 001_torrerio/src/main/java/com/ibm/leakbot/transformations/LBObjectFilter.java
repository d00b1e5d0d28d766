/*
 * Defines a filter over objects that sees the dominator data and the set of results so far,
 * together with a default that accepts every object. TopMoster is a dominator-walk handler that
 * records whether some fringe object in that set, other than the start object, turns up during the
 * walk. Its calls must run in order: prime, start, then the handle calls, then
 * dominatedBySomeoneOnFringe, and finally stop.
 */
package com.ibm.leakbot.transformations;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.graph.DomSet;
import com.ibm.leakbot.graph.DominateMeHandler;
import com.ibm.leakbot.graph.Dominators;

import java.util.Iterator;
import java.util.Set;

public interface LBObjectFilter {

  /**
   * Accepts every object whatever the dominators and the set so far.
   */
  LBObjectFilter yesFilter  = new LBObjectFilter () {
    public boolean handle(Dominators dominators, Set elementsSoFar, LBObject o) {
      return true;
    }
  };
  
  public boolean handle(Dominators d, Set elementsSoFar, LBObject o); 
  
  public static class TopMoster implements DominateMeHandler {
    LBObject _start; 
    boolean _yup = false; 
    Set _elementsSoFar;
    /**
     * Resets the flag for a new query; start does not reset it, so prime must come first each
     * time.
     */
    public void prime(Set elementsSoFar) {
      _elementsSoFar = elementsSoFar;
      _yup = false; 
    }
    public boolean dominatedBySomeoneOnFringe() {
      return _yup; 
    }
    /**
     * Returns true on the first member that is on the fringe, is in the primed set and is not the
     * start object, and sets the flag to true.
     */
    public boolean handle(DomSet ds) {
      for (Iterator i = ds.iterator(); i.hasNext(); ) {
        LBObject o = (LBObject) i.next(); 
        if (o!=_start && o.isOnFringe() && _elementsSoFar.contains(o)) {
          _yup = true; 
          return true; 
        }
      }
      return false; 
    }
    /**
     * Applies the same test as the DomSet form to a single object.
     */
    public boolean handle(LBObject o) {
      if (o!=_start && o.isOnFringe() && _elementsSoFar.contains(o)) {
        _yup = true; 
        return true; 
      }
      return false; 
    }
    public void handleSelf() { }
    public void handleUniverse() { }
    public void start(LBObject o) {
      _start = o; 
    }
    /**
     * Drops the set reference, so prime must be called again before any later handle call.
     */
    public void stop() {
      _elementsSoFar= null;
    }
  }
  
}
