/*
 * Rates a heap object for ranking by running cheap filters in sequence, each returning 0.0 to
 * reject it, and calls the subclass's expensiveRate only when every filter passes. The ignore
 * hooks and shortcircuit can be overridden to switch filters on or off. Several filters apply only
 * to objects that are not runnable, not only on the native stack and without pruned parents.
 * Setting the DEBUG_RANK system property to a class name prints, for instances of that class, a
 * numbered line naming the filter that rejected the object.
 */
package com.ibm.leakbot.ranking;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;

import java.util.Iterator;

public abstract class AbstractContainerMetric {
  
  String DEBUG = (System.getProperty("DEBUG_RANK") == null) ? "" :  System.getProperty("DEBUG_RANK");
  
  boolean ignoreLeaves() { return true; } // as in, objects with no references
  boolean ignoreArrays() { return true; } // as in, array objects
  
  /** runnable objects, objects only on the native stack and objects with pruned parents are not ignored */
  boolean ignoreNonBlockHeaders(LBObject obj) { return ! obj.isRunnableObject() && ! obj.isOnlyOnNativeStack() && ! obj.hasPrunedParents(); }
  
  boolean ignoreEmpties() { return true; } 
  
  boolean shortcircuit(LBObject obj) { return false; }
  
  public double rate(Leakbot driver, LBObject instance) {
    // nonBlock is true when none of the three exemptions hold; it gates filters 3, 5, 6 and 7, so
    // exempt objects skip those filters.
    boolean nonBlock = ignoreNonBlockHeaders(instance);
    
    if (instance.numRefs() == 0 && ignoreLeaves()) {
      if (instance.instanceOf().name().equals(DEBUG))
     	System.err.println("SS1 ACM 1 " + instance.jvmID());
      
      return 0.0d;
    }
    
    if (instance.isArrayObject() && ignoreArrays()) {
      if (instance.instanceOf().name().equals(DEBUG))
    		System.err.println("SS1 ACM 2 " + instance.jvmID());
    	  return 0.0d;
    }
    
    // Rejects an object whose single referrer is some object other than itself.
    if ((instance.numReferands() == 1) && (instance.onlyReferand() != instance) && nonBlock) {
      if (instance.instanceOf().name().equals(DEBUG))
    		System.err.println("SS1 ACM 3 " + instance.jvmID());
    	  return 0.0d;
    }
    
    if (!instance.isLive() || instance.isCollectable()) {
      if (instance.instanceOf().name().equals(DEBUG))
  		System.err.println("SS1 ACM 4 " + instance.jvmID());
  	
      return 0.0d;
    }    
      
    if ( !instance.isEntryPoint() && nonBlock) {
      if (instance.instanceOf().name().equals(DEBUG))
    		System.err.println("SS1 ACM 5 " + instance.jvmID());
    	
    	return 0.0d;
    }
    
    // Catches objects with one outside referrer plus self-references, which the single-referand
    // test above misses.
    if (nonBlock && isPointedToByOneExcludingMe(instance)) {
      if (instance.instanceOf().name().equals(DEBUG))
    		System.err.println("SS1 ACM 6 " + instance.jvmID());
    	  return 0.0d;
    }
    
    if (nonBlock && isLocalClique(instance)) {
      if (instance.instanceOf().name().equals(DEBUG)) 		
  		System.err.println("SS1 ACM 7 " + instance.jvmID());
  	
      return 0.0d;
    }
    
    if ( shortcircuit(instance) ) {
      if (instance.instanceOf().name().equals(DEBUG))
    	System.err.println("SS1 ACM 8 " + instance.jvmID());
      
      return 0.0d;
    }
    
    return expensiveRate(driver, instance);
  }
  
  /**
   * && binds tighter than ||, so the first test reads as: the immediate dominator is another
   * object of the same class. The clique ratios must equal exactly 1, so every parent, or every
   * child, must be of the same class and linked back.
   */
  boolean isLocalClique(LBObject instance) {
    return 
      instance.idom() != instance && instance.idom().instanceOf() == instance.instanceOf() ||
      parentsClique(instance) == 1 ||
      childrenClique(instance) == 1;
  }
  
  /**
   * Null slots still count in the denominator; e.g. 3 refs with one null and two same-class
   * children pointing back give 2/3, not 1.
   */
  float childrenClique(LBObject instance) {
    int numRefs = instance.numRefs();
    if (numRefs == 0) return 0f;
    int count = 0;
    for (int i = 0; i < numRefs; ++i) {
      LBObject ref = instance.ref(i);
      if (ref == null) continue;
      if (ref != instance && ref.instanceOf() == instance.instanceOf() && ref.pointsTo(instance)) ++count;
    }
    return ((float)count)/numRefs;
  }
  
  float parentsClique(LBObject instance) {
    int numReferands = instance.numReferands();
    if (numReferands == 0) return 0f;
    int count = 0;
    for (Iterator _itr = instance.referands(); _itr.hasNext();) {
      LBObject referand = (LBObject)_itr.next();
      if (referand != instance && referand.instanceOf() == instance.instanceOf() && instance.pointsTo(referand)) ++count;
    }
    return ((float)count)/numReferands;
  }
  
  /**
   * Self-references are subtracted from the referand count; e.g. referands of itself and one other
   * object give 2 - 1 = 1, so the result is true.
   */
  boolean isPointedToByOneExcludingMe(LBObject instance) {
    if (instance.numReferands() == 0) return false;

    int count = 0;
    for (Iterator _itr = instance.referands(); _itr.hasNext();) {
      if (((LBObject)_itr.next()) == instance) ++count;
    }
    
    return instance.numReferands() - count == 1;
  }
  
  class CheckForTwoHandler implements LBObjectHandler {
    final LBObject _ownee;
    LBObject _first;
    boolean _yup = false;
    
    public CheckForTwoHandler(LBObject ownee) { _ownee = ownee; }
    
    /**
     * Returns false after the first node and true after the second; the second call sets yup when
     * either node, other than the owned object itself, points to it.
     */
    public boolean handle(LBObject node) {
      if (_first == null) {
        _first = node;
        return false;
      }
      
      LBObject _second = node;
      _yup = (_first != _ownee && _first.pointsTo(_ownee)) || (_second != _ownee && _second.pointsTo(_ownee));
      
      return true;
    }
    
    public boolean yup() {
      return _yup;
    }
  }

  /**
   * Called only after every filter in rate has passed.
   */
  abstract double expensiveRate(Leakbot driver, LBObject instance);
}
