/*
 * Reports every object in a set whose leak-root rank is above a threshold, visiting rows in set
 * order and passing each rank to a handler with its object.
 */
package com.ibm.leakbot.transformations;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;

public class LeakrootCandidatesTransformation {

	static final LeakrootCandidatesTransformation _sharedInstance = new LeakrootCandidatesTransformation();
	
	public String name() {
		return "Leak-root Candidates";
	}

	public void findCandidates(LBObjectSet set, LeakrootHandler h, double threshold) {
		int numRows = set.getRowCount();
		for (int i = 0; i < numRows; i++) {
			LBObject o = set.getLBObject(i);
			double rank = o.leakrootRank();
			// The test is strict: with a threshold of 0.5, an object ranked exactly 0.5 is not
			// reported.
			if (rank > threshold) {
				h.handle(rank, o);
			}
		}
	}

	public static LeakrootCandidatesTransformation sharedInstance() { 
		return _sharedInstance;
	}
	
}
