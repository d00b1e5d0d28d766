/*
 * Refines entry-point ranks by descending inverse immediate dominators to the nearest objects with
 * a nonzero step-2 rank, then eliminating the entry point, raising its rank, or lowering
 * same-class rivals. Any such change sets the static _changed flag, which reduce uses to decide
 * whether to run another pass.
 */
package com.ibm.leakbot.ranking;

import com.ibm.leakbot.entities.LBObject;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ReducedLeakrootMetric {
	
	static public float rate(LBObject inEntry)
	{
		float base = inEntry.step23leakrootRank();
		
		if (base == 0.0f) return 0.0f;

		if (! inEntry.isEntryPoint()) return base; 
		
		// A different object means a single ranked descendant stands in for this entry point, so
		// the entry point is eliminated; getting inEntry back after a same-class collision raises
		// its rank instead.
		LBObject candidate = lookForSinglePath(true, inEntry, inEntry);
		
		if (candidate == null) return inEntry.step23leakrootRank();
		if (candidate != inEntry) {
			if (inEntry.setFixpointEliminated()) _changed = true;
	    	return inEntry.step23leakrootRank();
		}
		
		if (inEntry.appreciateRank()) _changed = true;
		return inEntry.step23leakrootRank();
	}
	
	static LBObject lookForSinglePath(boolean entry, LBObject current, LBObject inEntry)
	{	
		if ((! entry) && (current.step2leakrootRank() != 0)) return current;
	
		LBObject candidate = null;
		boolean logicalError = false;
		
		Iterable idoms = current.getEntryPointAttributes().inverseIdoms();
		for (Iterator iter = idoms.iterator(); iter.hasNext(); ) {
			LBObject iDominator = (LBObject)iter.next();
			LBObject tryCandidate = lookForSinglePath(false, iDominator, inEntry);
			
			if (tryCandidate == null) continue;
			// Every same-class hit is depreciated, the first candidate only once; a differing
			// class clears logicalError but keeps the first candidate, so classes A, A, B return
			// the first A.
			if (candidate != null) {
				if ((candidate.instanceOf() == tryCandidate.instanceOf()) ) {
					if (! logicalError) {
						if (candidate.depreciateRank()) _changed = true;
						logicalError = true;
					}
					if (tryCandidate.depreciateRank()) _changed = true;
					continue;
				}
				logicalError = false;
				continue;
			}
			candidate = tryCandidate;
		}
		if (logicalError) return inEntry;
		return candidate;
	}
	
	static boolean _changed = false;
	
	static public long reduceOnce(Enumeration instances)
	{
		long counter = 0;
		for (Enumeration e = instances; e.hasMoreElements(); ) {
			LBObject inst = (LBObject)e.nextElement();
			float rank = rate(inst);
			if (rank == 0.0) counter++;
		}
		return counter;
	}

	static public void reduce(Vector instances)
	{
		int i = 0;
		_changed = false;
		// Runs at most 10 passes, stopping after the first pass that changed no rank.
		do {
			_changed = false;
			reduceOnce(instances.elements());
		}
		while ((++i < 10) && _changed);
	}
}
