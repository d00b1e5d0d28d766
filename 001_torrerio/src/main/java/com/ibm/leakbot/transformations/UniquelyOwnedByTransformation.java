package com.ibm.leakbot.transformations;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.graph.Dominators;
import com.ibm.leakbot.graph.DominatorsHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class UniquelyOwnedByTransformation {
  
  static final UniquelyOwnedByTransformation _sharedInstance = new UniquelyOwnedByTransformation(); 
 
  /**
   * @return the name of this query (for display to user as a question).
   */
  public String name() {
    return "Members of this data structure";
  }
  
  
  /**
   * Callback all of the objects uniquely owned by the set.
   */
  public void uniquelyOwnedBy(final Leakbot lb, LBObjectSet set, LBObjectHandler h) {
    // The default flags (true, true). The including-dead variant below passes (false, false).
    uniquelyOwnedBy (lb, set, true, true, h);
  }
  
  /**
   * Callback all of the objects uniquely owned by the set , treating dead objects/connectivity
   * as though it is alive for the purpose of the transformation.
   */
  public void uniquelyOwnedByIncludingDead(final Leakbot lb, LBObjectSet set, LBObjectHandler h ) {
    uniquelyOwnedBy(lb, set, false, false, h);
  }
  
  /**
   * Callback all of the objects uniquely owned by the set.
   */
  public void uniquelyOwnedBy( final Leakbot lb, LBObjectSet set, final boolean deadok, 
      final boolean keepgoingdead, final LBObjectHandler h) {
    
    final Dominators d =lb.graphAnalyses().getDominators();
    // Every overload here reaches the dominator walk through this call with the same fixed true
    // argument.
    d.allThatWeDominate( set, true, deadok, keepgoingdead, h);
  }
  
  /**
   * Compute all of the objects uniquely owned by the set. 
   */
  public HashSet uniquelyOwnedBy(Leakbot lb, LBObjectSet set) {
    return uniquelyOwnedBy(lb, set, true, true);
  }
  /**
   * Compute all of the objects uniquely owned by the set.
   */
  public HashSet uniquelyOwnedBy(final Leakbot lb, LBObjectSet set, 
      final boolean deadok, final boolean keepgoingdead) {
    final HashSet hs = new HashSet();
    // Collected into a HashSet, so an object reported twice is kept once and report order is lost.
    uniquelyOwnedBy(lb, set, deadok, keepgoingdead, new LBObjectHandler() {
      public boolean handle(LBObject o) {
        hs.add(o);
        return false;
      }
    });
    return hs;
  }
  /**
   * Return the number of objects uniquely owned by the current leakbot set.
   */
  public long numUniquelyOwnedBy(final Leakbot lb, LBObjectSet set) {
    // Differs from sizeUniquelyOwnedBy only in the first flag: true here, false there.
    return DominatorsHelper.numDominatedBy(
        lb.graphAnalyses().getDominators(), set, true, false, true, true);
  }
  /**
   * Return the size occupied by memory uniquely owned by the current leakbot.
   */
  public long sizeUniquelyOwnedBy(final Leakbot lb, LBObjectSet set) {
    return DominatorsHelper.sizeDominatedBy(
        lb.graphAnalyses().getDominators(), set, false, false, true, true);
  }
  
  /**
   * A container filters down the results using filter f.
   */
  public LBObjectSet uniquelyOwnedBy(Leakbot lb, LBObjectSet containerSet, LBObjectFilter f) {
    // Uses the including-dead flags (false, false). f receives this whole set as elementsSoFar, so
    // a filter such as TopMoster tests domination against any member.
    HashSet bigset = uniquelyOwnedBy(lb, containerSet, false, false);
    Dominators d = lb.graphAnalyses().getDominators();
    Vector result = new Vector(); 
    for (Iterator i = bigset.iterator(); i.hasNext(); ) {
      LBObject o = (LBObject) i.next();
      // Result order follows HashSet iteration, which is not defined.
      if (f.handle(d, bigset, o)) result.addElement(o);
    }

    return lb.objectSetFactory().construct(result); 

  }
  
  public static UniquelyOwnedByTransformation sharedInstance() { 
    return _sharedInstance;
  }
  
}
