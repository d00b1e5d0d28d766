/*
 * Static helpers over dominator chains: each walk starts at an object's entry point and follows
 * idom() upward until a node that is its own idom. removeDominated, idomIterator and isDominatedBy
 * test ancestry on that chain; numDominatedBy, sizeDominatedBy and dataStructureSize fold a count
 * or size sum over a Dominators implementation's allThatWeDominate traversal.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.entities.LBObjectSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class DominatorsHelper implements Dominators {

  /**
   * Drops each element whose entry point has a strict dominator in the set: with B's chain E to A
   * to root and A in the set, B goes and A stays. Removals are gathered and applied after the
   * loop, because the set is being iterated.
   */
  public static void removeDominated(final Set set) {      
      final HashSet removeMe = new HashSet();
      Iterator itr = set.iterator();
      while (itr.hasNext()) {
          final LBObject start = (LBObject) itr.next();
          idomIterator(start, new LBObjectHandler() {
              public boolean handle(LBObject obj) {
                  if (set.contains(obj)) {
                      removeMe.add(start);
                      return true;
                  }
                  return false;
              }}, false);
      }

      set.removeAll(removeMe);
  }

  public static void idomIterator(LBObject obj, LBObjectHandler fun) {
      idomIterator(obj, fun, true);
  }

  /**
   * Calls fun.handle() on each dominator of obj.
   */
  public static void idomIterator(final LBObject includeEntryObj,
      final LBObjectHandler fun,
      final boolean includeSelf ) {
    LBObject ep = includeEntryObj.getEntryPoint();
    LBObject temp = ep.idom();
    // With includeSelf the entry point is offered first, and a true from handle stops there; a
    // node that is its own idom is offered once and ends the walk.
    if ((!includeSelf) || (!fun.handle(ep))) {
      while ((temp != ep) &&
              (!fun.handle(temp))) {
        ep = temp;
        temp = temp.idom();
      }
    }
  }


  public static boolean isDominatedBy(LBObject base1, LBObject base2) {
    return isDominatedBy(base1, base2, null);
  }

  /**
   * Both sides are compared by entry point, so an object counts as dominated by anything in its
   * own block, itself included; reaching stopAt's entry point also returns true. Example: chain E
   * to P to R, R its own idom: testing P returns true at the second step, while an object off the
   * chain returns false after R.
   */
  public static boolean isDominatedBy(LBObject object, LBObject testForAncester, LBObject stopAt) {
      LBObject testAncesterEP = testForAncester.getEntryPoint();
    LBObject ep = object.getEntryPoint();
    LBObject temp = null;

    LBObject stopAtEP = stopAt == null ? null : stopAt.getEntryPoint();
    while (ep != temp) {
        // sanity check
        if (ep.idom() == null)
            throw new RuntimeException("Corrupt idom: [" + object.isClassObject() + " " + object.instanceOf() + " " + object.jvmID() + "] " + testForAncester.jvmID() + " " + (temp == null ? -1 : temp.jvmID())
                    + " [" + (ep == null ? "-1" : "" + ep.instanceOf() + " " + ep.jvmID() + "]"));

      if (ep == testAncesterEP || ep == stopAtEP) {
        return true;
      }
      else {
        temp = ep;
        ep = ep.idom();

        if (ep == object) {
          // cycle and testForAncester isn't in here
          break;
        }
      }
    }
   
    return false;
  }

  public static long dataStructureSize(Dominators helper, 
				       LBObject obj, 
				       boolean includeStatics) {
      return sizeDominatedBy(helper, obj, includeStatics, false, true, true);
  }

  /**
   * includeTrivPEsInTarget and countOneself fill the toInteriorSEBlocks and toPseudoObjs slots;
   * MyLong holds the count because the anonymous handler cannot assign a captured local.
   * stopAtArrays skips counting arrays without halting the walk.
   */
  public static long numDominatedBy(Dominators helper, LBObjectSet nodeSet,
                                    final boolean staticsInTarget,
                                    final boolean stopAtArrays,
                                    final boolean includeTrivPEsInTarget,
                                    final boolean countOneself) {
    final MyLong num = new MyLong(0);
    helper.allThatWeDominate(nodeSet, staticsInTarget,
        includeTrivPEsInTarget, countOneself,
        new LBObjectHandler() {
          public boolean handle(LBObject object) {
            if ( (!stopAtArrays) || (!(object.isArrayObject())) )
                num.incr(1);

            return false; // continue
          }
        });
    return num.longValue();
  }

  public static long sizeDominatedBy(Dominators helper, LBObjectSet nodeSet,
                                     final boolean staticsInTarget,
                                     final boolean stopAtArrays,
                                     final boolean includeTrivPEsInTarget,
                                     final boolean countOneself) {
      // Keeps the running sum in a field, so no holder object is needed; arrays are left out of
      // the sum when stopAtArrays is set.
      class SizeHandler implements LBObjectHandler {
        long _size = 0;
        public boolean handle(LBObject object) {
            if ( (!stopAtArrays) || (!(object.isArrayObject())) )
              _size += object.size();

            return false; // continue
        }
        public long result() { return _size; }
      }

    SizeHandler handler = new SizeHandler();
    helper.allThatWeDominate(nodeSet, staticsInTarget,
        includeTrivPEsInTarget, countOneself,
        handler);
    return handler.result();
  }
}
