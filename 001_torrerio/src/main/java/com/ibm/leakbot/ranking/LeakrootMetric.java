package com.ibm.leakbot.ranking;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.entities.LeakbotConfig;
import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.entities.Leakroot;

import java.util.HashMap;
import java.util.Iterator;

/**
 * LeakrootMetric implements a containment-rooted leak
 * scoring function.
 *
 * The score is a weighted sum of smooth component functions
 * (shared score, newer objects, fringe population, class
 * diversity on the fringe, class intersection and
 * non-intersection), scaled by multiplicative gates for
 * non-strong ownership, periphery, non-live objects, owned
 * JDK roots, stack-root and JDK-root reachability.
 */
public class LeakrootMetric extends ContainerMetric implements ElidedObjectsFilter
{
    /**
     * Built with the no-argument constructor, so it has no filters, no owned-object list and a
     * view boost of exactly 1.
     */
    public static final LeakrootMetric _sharedInstance2 = new LeakrootMetric();
    /**
     * Read once when the class loads; any non-null NOTEMPORAL system property turns off the
     * temporal rejection checks in combine.
     */
    static boolean _ignoreTemporalMode = System.getProperty("NOTEMPORAL") != null;
    
    final LBObjectHandler _includeElidedFilter;
    final LBObjectHandler _excludeElidedFilter;
    final LBObjectHandler _ownershipFilter;
    /**
     * Consumed by getOwnedObjects; a second traversal with the same metric finds the iterator
     * exhausted and reports no owned objects.
     */
    final Iterator _ownedObjects;
    final double _nestedViewBoost;
    
    public LeakrootMetric() 
    {
	_includeElidedFilter = null;
	_excludeElidedFilter = null;
	_ownershipFilter = null;
	_ownedObjects = null;
	_nestedViewBoost = 1.0;
    }
    
    /**
     * This constructor creates a LeakrootMetric 
     * that applies a score multiplier in the face of
     * a nested view request.  The graph traversal used
     * to compute the ownership summary isn't affected,
     * but the ownership list that is passed in will be used.
     * This metric then modulates the scoring function
     * according to the index of this leakroot among the
     * union of its parents.
     * 
     * @param ownedObjects the used owned objects list
     */ 
    public LeakrootMetric(Iterator ownedObjects, int indexAmongNestedUnion) 
    {
	_includeElidedFilter = null;
	_excludeElidedFilter = null;
	_ownershipFilter = null;
	// The boost computed below is 1 at index 0 and rises toward 4 with the index: about 1.015 at
	// index 10 and about 3.9997 at index 100. A negative index drives it below 1.
	_ownedObjects = ownedObjects;
	// y = 3*(2 / ( 1 + 1.00001^(-x^3 )) -1) + 1
	_nestedViewBoost = 1.0 + 3.0*(2.0 / (1.0 +  Math.pow(1.00001, Math.pow(-indexAmongNestedUnion, 3.0))) - 1);
    }
    

    /**
     * This constructor creates a LeakrootMetric filter
     * that only considers objects that pass the given
     * test when calculating the ownership summary.
     * 
     * @param ownershipFilter the filter to apply
     */ 
    public LeakrootMetric(LBObjectHandler ownershipFilter, int indexAmongNestedUnion) 
    {
	_includeElidedFilter = null;
	_excludeElidedFilter = null;
	_ownershipFilter = ownershipFilter;
	_ownedObjects = null;
	// y = 3*(2 / ( 1 + 1.00001^(-x^3 )) -1) + 1
	_nestedViewBoost = 1.0 + 3.0*(2.0 / (1.0 +  Math.pow(1.00001, Math.pow(-indexAmongNestedUnion, 3.0))) - 1);
    }

    /**
     * This constructor creates a LeakrootMetric filter
     * that only considers objects that pass the given
     * test when calculating the ownership summary.
     * 
     * @param ownershipFilter the filter to apply
     */ 
    public LeakrootMetric(Iterator ownedObjects, LBObjectHandler ownershipFilter, int indexAmongNestedUnion) 
    {
	_includeElidedFilter = null;
	_excludeElidedFilter = null;
	_ownershipFilter = ownershipFilter;
	_ownedObjects = ownedObjects;
	// y = 3*(2 / ( 1 + 1.00001^(-x^3 )) -1) + 1
	_nestedViewBoost = 1.0 + 3.0*(2.0 / (1.0 +  Math.pow(1.00001, Math.pow(-indexAmongNestedUnion, 3.0))) - 1);
    }

    public LeakrootMetric(Iterator ownedObjects, LBObjectHandler ownershipFilter, int indexAmongNestedUnion, LBObjectHandler includeElided, LBObjectHandler excludeElided) 
    {
	_includeElidedFilter = includeElided;
	_excludeElidedFilter = excludeElided;
	_ownershipFilter = ownershipFilter;
	_ownedObjects = ownedObjects;
	// y = 3*(2 / ( 1 + 1.00001^(-x^3 )) -1) + 1
	_nestedViewBoost = 1.0 + 3.0*(2.0 / (1.0 +  Math.pow(1.00001, Math.pow(-indexAmongNestedUnion, 3.0))) - 1);
    }

    
    /*
     * ElidedObjectsFilter method implementation
     */
    public boolean includeElidedObjects(LBObject obj)
    {
       // Needs the five-argument constructor; every other constructor leaves both elided filters
       // null.
       return _includeElidedFilter.handle(obj);
    }
    
    public boolean excludeElidedObjects(LBObject obj)
    {
        return _excludeElidedFilter.handle(obj);
    }
        
    /**
     * Use this metric as the elided objects filter
     * when an include filter was given.
     * 
     * @param leakbot the owning leakbot instance
     * @param obj the object in question
     * @return the handler that collects the metrics
     */ 
    AbstractMetricsBasedContainerMetric.MetricsFromOwnershipHandler createMetricsHandler(Leakbot leakbot, LBObject obj)
    {
        // Without an include filter the inherited handler is used; with one, this metric itself
        // becomes the ElidedObjectsFilter, so both filter methods may then be called.
        if (_includeElidedFilter == null)
            return super.createMetricsHandler(leakbot, obj);
        
       return new AbstractMetricsBasedContainerMetric.MetricsFromOwnershipHandler(leakbot, obj, this);        
    }

    
    boolean shortcircuit(LBObject obj)
    {	
    	if (obj.isOnFringe())  // objects on fringe
    	    return true;
    	if (obj.isOnHistoricFringe()) // objects on last-fringe
    		return true;

    	return false;     
    }
    

    /**
     * Return the rating of a containment-rooted leak
     * in terms of likeliness to represent a significant
     * leak. 
     * 
     * @param leakbot the owning leakbot instance
     * @param self the container object to be rated.
     * @return the rating, 0.0 if manually discounted
     */ 
    public double rate(Leakbot leakbot, LBObject self)
    {
        // Checked before any graph work, so a discounted object is never scored.
        if (LeakbotConfig.instance().checkIfLeakrootManuallyDiscounted(self))
            return 0.0;
        
        return super.rate(leakbot, self);
    }

    //----- component scoring related response shaping
    
    // hook to shape nested scores to account for view scale
    double nestedViewBoost(double score)
    {
	// Scales a component by the view boost and caps it at 1; with boost 4, a component of .3
	// becomes 1.0. Negative penalties are not capped and grow more negative.
	return Math.min( 1.0, _nestedViewBoost * score );
    }
    
    void getOwnedObjects(Leakbot leakbot, LBObjectSet ownedSet, LBObjectHandler handler)
    {
	// Three sources of owned objects. With neither list nor filter, the inherited traversal runs.
	// With a supplied iterator, it is used, optionally filtered, and both the traversal and
	// ownedSet are skipped. Otherwise the inherited traversal runs with the filter wrapped around
	// the handler.
	if (_ownershipFilter == null && _ownedObjects == null) {
	    super.getOwnedObjects(leakbot, ownedSet, handler);
	} else if (_ownedObjects != null) {
	    for (Iterator iter = _ownedObjects; iter.hasNext(); ) {
		LBObject current = (LBObject)iter.next();
		// The handler's return value is ignored here, so it cannot end the iteration early.
		if (_ownershipFilter == null || _ownershipFilter.handle(current)) 
		    handler.handle(current);
	    }
	} else {
	    super.getOwnedObjects(leakbot, ownedSet, new LBObjectHandler() { 
		public boolean handle(LBObject obj) {
		    // Rejected objects return false without reaching the handler.
		    if (_ownershipFilter.handle(obj)) 
			return handler.handle(obj);
		    return false;
		}
	    });
	}
    }
	
    //----- regression test support
    
    public static void setIgnoreTemporal(boolean flag)
    {
	// Sets the mode to the given value, replacing an earlier setting, including one set by
	// NOTEMPORAL.
	_ignoreTemporalMode = flag;
    }
    
    //----- component inflection logic
    
    // fraction of newer objects among the owned ones, gated response;
    // offline, small fractions are penalized
    double gatedNumNewer(long numNewer, long numOwned, long totalObjectCount)
    {
        // No owned objects counts as a fraction of 0, which offline falls into the harshest
        // penalty.
        double frac = (numOwned == 0) ? 0 : 1.0*numNewer / numOwned;
        
        // Offline, fractions under 3% get fixed penalties instead of the curve: below .001 gives
        // -3.5, below .02 gives -1, otherwise -.05.
        if ((! LeakbotPreferences.inLeakbotOnlineMode()) && (frac < .03))  {
            if (frac < .001) return -3.5;
            else if (frac < .02) return -1.0;
            else return -.05;
        }
        // The curve is 0 at a fraction of 0 and saturates quickly: .01 gives about .90, and .03 is
        // already about 1.
        return nestedViewBoost( (2.0 / ( 1.0 + Math.pow(100, -Math.pow(80.0 * frac , 2)))) - 1 );
    }
    
    static double gatedNumNewerFrac(long numNewer, long numOwned) {
        double frac = (numOwned == 0) ? 0 : 1.0*numNewer / numOwned;
        
        // Below 5% newer the result is a flat -2.
        if (frac < .05) return -2;
        // Sum of three sigmoid terms, halved. The third term is never positive and reaches about
        // -.85 at a fraction of 1, so it pulls the score down as everything becomes newer.
        return ((2.0 / ( 1.0 + Math.pow(10, -250.0 * Math.pow(frac , 2)))) - 1 +
        ((2.0 / ( 1.0 + Math.pow( 10,  -50.0 * Math.pow(frac , 3)))) - 1) + 
        ((2.0 / ( 1.0 + Math.pow( 10,  1.1 * Math.pow(frac , 10)))) - 1) ) / 2 ; 
    }

    // response to the number of owned objects on the fringe
    double gatedNumOnFringe(long numOwnedOnFringe, long fringePop, long numOwned)
    {
        // Depends only on the fringe count; the weights .7 and 1.3 are halved, so the result stays
        // below 1 before the boost. Five objects give about .38, twenty about .995.
        return nestedViewBoost( .5 * (
           .7 * (2.0 / (1 + Math.pow(2, -.1   *  Math.pow(numOwnedOnFringe , 3)))     - 1) +
           1.3 * (2.0 / (1 + Math.pow(2, -.001   *  Math.pow(numOwnedOnFringe , 3)))   - 1)
        ) );
    }
    
    static double gatedFractionOnFringe(long numOwnedOnFringe, long fringePop, long numOwned) {
        // A zero fringe population counts as fraction 0, giving 0; a fraction of 1 gives about
        // .98.
        double frac = (fringePop == 0) ? 0 : 1.0 * numOwnedOnFringe / fringePop;
        return 1 - 2.0 / (1 + Math.pow( 10, 2.0 * Math.pow(frac , 3))); 
    }
    
    static double gatedNumDiff2(long numDiff2)
    {
        // Falls as more distinct classes sit on the fringe: 0 classes give 1, one gives .98, three
        // .42, five under .01.
        return 2.0 / (1 + Math.pow( 1.05, Math.pow(numDiff2, 3)));
    }
    
    // growth of the owned count since the first time this object was seen
    // with a score of at least .5; the first call only records the count
    double gatedSizeDelta(LBObject self, double i3, long numOwned, long numOwnedOlder) 
    {
        // _ocs keys on the object and holds the owned count first seen with i3 of at least .5. The
        // entry is never updated here, so later deltas measure growth from that point.
        Long oldDelta = (Long)_ocs.get( self );

        if (oldDelta == null) {
            if (i3 >= 0.5) _ocs.put(self, new Long(numOwned));
            return 0;
        }
        
        long delta = numOwned - oldDelta.longValue();
        // Cubic in the delta: 100 gives about .005 and 1000 about .9999; shrinking counts give
        // negative values down to -1.
        return 1.0 - 2.0 / (1 + Math.pow( 1.0001, .0001 * Math.pow(delta, 3)));
    }


    // must consider application objects seperately
    double gatedApplicationOwned(long numApp, long numOwned, double normalizer)
    {
        // Zero owned counts as fraction 0, giving 0; half application objects give about .62, all
        // of them nearly 1.
        double frac = (numOwned == 0) ? 0 : 1.0 * numApp / numOwned;
        return ( 2.0 / ( 1.0 + Math.pow(10 , -5.0 * Math.pow(frac,3)) ) ) - 1; 
    }

    //----- JDK root related gates
    double gatedJDKRootReachers(long numPeerJDK, long numOwned)
    {
        // 1 with no peer JDK roots, 0 with one, negative beyond that.
        return 1l - numPeerJDK;
    }
    
    double gatedNumJDKRootsOwned(MetricSummary summary)
    {
    	// The ratio is computed in floating point, so zero owned yields NaN or infinity instead of
    	// an exception; NaN compares false and keeps 1.
    	if ((summary.numOwned_JDKRoots() > 5) || (((double)summary.numOwned_JDKRoots()/summary.numOwned()) > .1))  
    		return .75;
    	
    	return 1;
    }
    
    double gatedNumJDKRootsOwned(long numOwnedJDK, long numOwned)
    {
        // Above .5% the result is -3, and above .075% it is -.5; below that the curve falls from 1
        // at zero to about .81 at .075%.
        double frac = (numOwned == 0) ? 0 : 1.0 * numOwnedJDK / numOwned;
        if (frac > .005) return -3;
        if (frac > .00075) return -.5;
        
        return ( 4.0 / ( 1.0 + Math.pow(100 , 10000.0 * Math.pow(frac, 1.72)) ) ) - 1; 
    }

    // high fractions of non-intersecting classes are penalized
    double gatedNonIntersection(int classNonIntersection, long numOwnedDifferentClasses)
    {
        double frac = (numOwnedDifferentClasses == 0) ? 0 : 
            1.0 * classNonIntersection / numOwnedDifferentClasses;
        
        // Step response: over 95% non-intersecting gives -3, over 80% gives -1.5, anything else
        // gives 1.
        if (frac > .95) 
            return -3;
        else if (frac > .8)
            return -1.5;
        return 1;
    }
    
    //----- quality of ownership relationship between siblings
    double gatedIntersection(int classIntersection, long numOwnedDifferentClasses)
    {
        double frac = (numOwnedDifferentClasses == 0) ? 0 : 1.0 * classIntersection / numOwnedDifferentClasses;        
        // 0 at no intersection; half of the classes intersecting gives about .89 before the boost.
        return nestedViewBoost(  ( 2.0 / ( 1.0 + Math.pow(10 , -10.0 * Math.pow(frac, 3)) ) ) - 1 );
    }

    double gatedNotStrong(MetricSummary summary)
    {
        // Falls off sharply with the not-strong ratio: 0 gives 1, 1% gives about .89, 5% gives
        // under .01.
        return 2.0 / (1 + Math.pow(10, 1000.0 * Math.pow((double)summary.numOwned_NotStrong()/summary.numOwned(), 2)));
    }
    
	// LRs with many not-owned objects on their periphery are bad
    double gatedPeriphery(MetricSummary summary)
    {
        // Cubic in the periphery ratio: 10% gives about .86, 30% about .001.
        return 2.0 / (1 + Math.pow(10, 120.0 * Math.pow((double)summary.numNotOwned_OnPeriphery()/summary.numOwned(), 3)));
    }

    // LRs owning more than a few non-live objects
    double gatedOwnedNotLive(MetricSummary summary)
    {
    	if (summary.numOwned_NotLive() > 5) return .75;
    	
    	return 1;
    }
    
    /**
     * Per-instance history for gatedSizeDelta; the shared instance keeps it for the life of the
     * class, and nothing here removes entries.
     */
    final HashMap _ocs = new HashMap();

    double combine(Leakbot leakbot, LBObject self, MetricSummary summary)
    {
        long numOwnedNotArray = summary.numOwned_NewerThanMe() - summary.numOwned_ArrayNewerThanMe();
        long numOwnedOnFringeNotArray = summary.numOwned_OnFringe() - summary.numOwned_ArraysOnFringe();
        long sizeOwnedOlder = (summary.sizeOwned() - summary.sizeOwned_Newer());
        // Reduces to sizeOwned_Newer.
        long sizeOwnedNewer = (summary.sizeOwned() - sizeOwnedOlder);

        // Zero owned size always scores 0; the remaining checks apply only when temporal mode is
        // not ignored.
        if (    (summary.sizeOwned() == 0)   // LR is dead or history - no payload 
                || (! _ignoreTemporalMode && (
                	(summary.classIntersection() == 0) || // at least one class with older and newer objects
                        (sizeOwnedNewer <= 0)   // newer objects in graph
                        || (summary.numOwned_NewerThanMe() == 0)  // some newer objects  
                        || (numOwnedNotArray == 0)  // not just arrays 
                        || (summary.numOwned_OnFringe() == 0)   // objects on fringe
                        || (numOwnedOnFringeNotArray == 0) // non arrays thereof
                        || (summary.numNotOwned_OnPeriphery() > summary.numOwned()) // periphery must not exceed owned
                        || (parentsClique(self) >= .5)
                        || (childrenClique(self) >= .5)
                    )
                )
                ) {
            
            // Diagnostic output only; it does not change the result.
            if (self.instanceOf().name().equals(DEBUG)) {
                System.err.println("SHORTCIRCUIT: " + self + " ("  
                	+ self.getElidedOwnershipSummary().numElidedBytesContained() + " "
                	+ self.getElidedOwnershipSummary().numElidedNewestBytesContained() + " "
                	+ summary.sizeOwned() + " " 
                	+ summary.sizeOwned_Newer() + ")" + " " 
                	+ summary.classIntersection() + " " 
                	+ sizeOwnedNewer+ " " 
                	+ numOwnedNotArray+ " " 
                	+ summary.numOwned_OnFringe() +  " (" 
                	+ summary.numNotOwned_OnPeriphery() + " "
                	+ summary.numOwned()+ ")" + " " 
                	+ summary.sizeOwned() + " (" 
                	+ parentsClique(self) + " " + 
                	childrenClique(self) + ")");             
            }

            return 0;
        }

        double unity = super.combine(leakbot, self, summary);
        
        long initNumFringeObjects = leakbot.objectStatics().fringePopulation();

		// A zero from the inherited combine ends scoring before any component is computed.
		if (unity == 0) return 0;
		
		double unityDiff2 = gatedNumDiff2(summary.numOwned_DifferentClassesOnFringe());
		double unityDiff2FringeCnt = gatedNumOnFringe(summary.numOwned_OnFringe(), initNumFringeObjects,summary.numOwned());
		double unityApplicationCnt = gatedApplicationOwned( 
		        summary.numOwned_Application() - summary.numOwned_ApplicationNewerThanMe(), 
		        summary.numOwned() - summary.numOwned_NewerThanMe(),
		        .25
		);

		double unityApplicationNewCnt = gatedApplicationOwned( summary.numOwned_ApplicationNewerThanMe(), summary.numOwned_NewerThanMe(), .5);

		long numObjectsInHeap = leakbot.objectStatics().totalNumberOfObjects();
        // The weights sum to .875, which the division below undoes. Penalty components can be
        // strongly negative, so rawScore can fall below zero.
        double rawScore = .275 * unity + 
                          .225 * gatedNumNewer( summary.numOwned_NewerThanMe(), summary.numOwned(), numObjectsInHeap ) + 
                          .125 * unityDiff2FringeCnt +
                          .05 *   unityDiff2 +
                          .075 * gatedNonIntersection(summary.classNonIntersection(), summary.numOwned_DifferentClasses()) +
                          .125 * gatedIntersection(summary.classIntersection(), summary.numOwned_DifferentClasses())
                ;
        
        
        double deflator = 1;

        // Each gate is at most 1, so the gates can only lower the rank.
        double finalRank =  (rawScore/.875)*gatedNotStrong(summary)*gatedPeriphery(summary)*gatedOwnedNotLive(summary)*gatedNumJDKRootsOwned(summary);

        // Runnable stack roots get no deflation and also skip the JDK-root check, since that check
        // is the else branch.
        if (self.isOnStackRoot()) {
        	if (!self.isRunnableObject()) {
        		if (!summary.reachableFromReferenceRoots())	{
        			deflator *= .5; // leakroots that are stack roots are less likely to leak
        		}
        		else
        			deflator *= .85; // leakroots that are stack roots are less likely to leak
        		    
        	}
        }
        else if (summary.reachableFromJDKRoots()) {
            deflator *= .6; // objects reachable from jdk roots are less likely to leak
        }

        long ownedNotOneHopNotArray = summary.numOwned() - summary.numOwned_OneHopAway() - summary.numOwned_Arrays();
        // Deflators multiply: a non-runnable stack root that is unreachable from reference roots
        // and owns nothing beyond one hop ends at .25.
        if (ownedNotOneHopNotArray <= 0)
        	deflator *= .5; // nothing owned beyond one hop except arrays

        double score = (finalRank) * deflator;
            
        if (self.instanceOf().name().equals(DEBUG)) {
            System.err.println("" + self + " (oid=" + self.jvmID() + ")" + " " + LeakbotPreferences.inLeakbotOnlineMode() + " " + rawScore + " -> " + score + " (NNA " + ownedNotOneHopNotArray
                    + " " + summary.numOwned() + " " + summary.numOwned_OneHopAway() + " " + summary.numOwned_Arrays() + ")" + " x " +
                    unity + " x " +
                    unityApplicationCnt + " x " + unityApplicationNewCnt  + " x " +
            		"(" + gatedNumNewer(summary.numOwned_NewerThanMe(), summary.numOwned(), numObjectsInHeap)+ " " + summary.numOwned_NewerThanMe()+ " " + numObjectsInHeap + ")" + 
            		" x [" + unityDiff2FringeCnt + " " + summary.numOwned_OnFringe() + "]" +
            		" x (" + gatedNumJDKRootsOwned(summary) + " " + summary.numOwned_JDKRoots() + " " + summary.numOwned() + ")" +
            		" x (" + unityDiff2 + " ** " + summary.numOwned_DifferentClassesOnFringe() + ")" + 
            		" x (" 
            		+ gatedIntersection(summary.classIntersection(), summary.numOwned_DifferentClasses()) + " " + summary.classIntersection() + " " + summary.numOwned_DifferentClasses() + ")" + 
            		" x (" + summary.reachableFromReferenceRoots() + " " + summary.reachableFromJDKRoots() + " "
            		+ self.isJDKRoot() +  ")" + 
                    " x {" + gatedOwnedNotLive(summary) + " " + summary.numOwned_NotLive() + "}" +
            		" x (" + 
            		gatedPeriphery(summary) + " " + summary.numNotOwned_OnPeriphery() + ")" + 
            		" x (" + gatedNotStrong(summary) + " " + summary.numOwned_NotStrong() + ")" +
                    " x (" + _nestedViewBoost + ")"
                       );
        }
        
        // Scores below .1, including negative ones, are reported as 0.
        if (score < 0.1) return 0;
        
        return score;
    }

    public double rerate(LBObject self, Leakroot leakroot, int changeIndicator)
    {
        if (LeakbotConfig.instance().checkIfLeakrootManuallyDiscounted(self))
            return 0.0;
        
        // Adjusts the stored score rather than recomputing it: 3% up on growth, 1% down when
        // unchanged, 3% down on shrinkage. A score of .98 bumped up becomes 1.0094 and is capped
        // at 1.
        double score = leakroot.leakMetric();
        if (changeIndicator > 0)
            score *= 1.03;     // bump by 3%
        else if (changeIndicator == 0)
            score *= 0.99;
        else
            score *= 0.97;
        
        if (score > 1.0) 
            return 1.0;
        
        return score; 
    }   

    //-------- shared instance
    
    public static LeakrootMetric leakSharedInstance()
    {
        // Returns the same instance on every call.
        return _sharedInstance2;
    } 
}
