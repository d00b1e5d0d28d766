/*
 * Walks an object set and hands newest-generation objects that are referenced from older live
 * objects to one handler, and other inspected objects to another. Only live candidates outside the
 * newest generation are scanned, one reference slot at a time. When a fringe object is an array of
 * objects, its elements are checked one level further. Optional flags exclude JDK objects and
 * require the referencing slot to be used generically.
 */
package com.ibm.leakbot.transformations;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.entities.LBObjectSet;

public class FringeTransformation {

  static final FringeTransformation _sharedInstance = new FringeTransformation(); 
  
  /**
   * True unless the system property NO_IGNORE_NON_GENERIC_SLOTS is set to any value; it is read
   * once, when the class loads, and is passed on as the unsafe flag.
   */
  static final boolean DEFAULT_IGNORE_NON_GENERIC_SLOTS =
    (System.getProperty("NO_IGNORE_NON_GENERIC_SLOTS")==null); 
  
  public void compute(
      Leakbot lb, LBObjectHandler h, LBObjectHandler n) {
    compute(lb.objectSetFactory().allObjects(), h, n);
  }
  public void compute(
      LBObjectSet sourceSet, LBObjectHandler h, LBObjectHandler n) {
    // The instance form never applies the JDK filter.
    findFringe(sourceSet, false, DEFAULT_IGNORE_NON_GENERIC_SLOTS, h, n);
  }
  public String name() {
    return "Objects close on fringe";
  }
  
  /**
   * Find the fringe of the current leakbot: live objects of the newest generation that are
   * referenced by older live objects (or by object arrays on the fringe). Fringe objects are
   * handed to h, all other inspected objects to n unless it is null.
   */
  
  public static void findFringe(
      Leakbot lb, boolean jdk, LBObjectHandler h, LBObjectHandler n) {
    findFringe(lb, jdk, DEFAULT_IGNORE_NON_GENERIC_SLOTS, h, n);
  }
  
  public static void findFringe(Leakbot lb, boolean jdk, boolean unsafe,
      LBObjectHandler h, LBObjectHandler n) {
    findFringe(lb.objectSetFactory().allObjects(), jdk, unsafe, h, n);
  }

  static public void findFringe(LBObjectSet mine, boolean jdk, 
      final boolean unsafe, 
      final LBObjectHandler h, final LBObjectHandler n) {

    class FringeHandler {
      /**
       * Returns true after handing the referand to h; otherwise the referand goes to n when n is
       * not null. An object reached through several references is handed over once for each
       * reference.
       */
      public boolean handleIfOnFringe(LBObject referrer, LBObject referand, int slot) {
        if (referand.isFromNewestGeneration() && referand.isLive()) 
        {
          
          // With jdk set, Sun, Java and array classes and JDK roots are refused. With unsafe set,
          // the referand must be an array of objects or the referrer's slot must be used
          // generically.
          if ((!jdk || (!referand.isSunOrJavaOrArray() && !referand.isJDKRoot())) && 
            (!unsafe || referand.isArrayOfObjects() || referrer.isSlotUsedGenerically(slot, referand) ))
          {
            h.handle(referand);
            return true;
          }
        }
        if (n != null) n.handle(referand);
        return false;
      }
    }
    
    FringeHandler fringeHandler = new FringeHandler();
    
    int numRows = mine.getRowCount();
    for (int i = 0; i < numRows; i++) {
      LBObject candidate = mine.getLBObject(i);
      int slot = 0;
      
      // An object with no referands goes to n here, before any scan, and it may go to a handler
      // again if it is reached through a reference.
      if (candidate.numReferands() == 0 && n != null) 
        n.handle(candidate);
      
      // Only old, live objects act as referrers; with jdk set, JDK roots are skipped.
      if (!candidate.isFromNewestGeneration() && candidate.isLive() &&
          (!jdk || !candidate.isJDKRoot())) {
        int numrefs = candidate.numRefs();
        for (int j = 0; j < numrefs; j++) {
          LBObject referred = candidate.ref(j);
          if (referred != null && fringeHandler.handleIfOnFringe(candidate, referred, j)) {
            // Example: old object A holds new array B in slot 0, and B holds new object C in slot
            // 2. B goes to h, then C is tested with referrer B and slot 2. Nothing deeper than C
            // is visited.
            if (referred.isArrayOfObjects()) {
              int arraysize = referred.numRefs();
              for (int k = 0; k < arraysize; k++) {
                LBObject element = referred.ref(k);
                if (element != null)
                  fringeHandler.handleIfOnFringe(referred, element, k);
              }
            }
          }
        }
      }
    }
  }
 
  public static FringeTransformation sharedInstance() { 
    return _sharedInstance;
  }
}
