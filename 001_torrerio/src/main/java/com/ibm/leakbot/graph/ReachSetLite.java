/*
 * Records reachability as two 0-or-1 flags instead of a set of roots: on-stack roots set the JDK
 * flag, other roots set the reference flag, and merging another lite set ORs both flags.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.entities.LBObject;

/**
 * Reach set that only records, as 0 or 1 flags, whether there is
 * a path from a JDK root and whether there is a path from a
 * reference root.
 */
public class ReachSetLite implements ReachSet{

	int _pathsFromJDKRoots;
	int _pathsFromReferenceRoots;

	public int size(){
		// Counts raised flags, so the result is 0, 1 or 2, not a number of roots.
		return _pathsFromJDKRoots + _pathsFromReferenceRoots;
	}
	public void clear(){
		_pathsFromJDKRoots = 0;
		_pathsFromReferenceRoots = 0;
	}

	public boolean isSelf(){
		// Identity check: only the shared SELF_LITE instance counts as self, whatever its flags
		// hold.
		return this == SELF_LITE;
	}

	public boolean isEmpty() {
		return this == EMPTY_LITE;
	}

    public boolean handle(LBObject obj) {
    	if (obj.isOnStackRoot()){
    		_pathsFromJDKRoots = 1;
    	} else if (obj.isRoot()) {
    		_pathsFromReferenceRoots = 1;
    	}
    	// Returns false in every case, so handler loops never stop early.
    	return false;
	}
    
    public void handle(ReachSetLite onItReachSet) {
    	ReachSetLite it = this;
    	it._pathsFromJDKRoots = it._pathsFromJDKRoots > 0 || onItReachSet.pathsFromJDKRoots() > 0 ? 1 : 0;
    	it._pathsFromReferenceRoots = it._pathsFromReferenceRoots > 0 || onItReachSet.pathsFromReferenceRoots() > 0 ? 1 : 0;
	}
	public int pathsFromJDKRoots(){
		return _pathsFromJDKRoots;
	}
	
	public int pathsFromReferenceRoots(){
		return _pathsFromReferenceRoots;
	}
	
	static final ReachSet SELF_LITE = new ReachSetLite();
	static final ReachSet EMPTY_LITE = new ReachSetLite();

	public static ReachSet self_lite(){
		return SELF_LITE;
	}
	public static ReachSet empty_lite(){
		return EMPTY_LITE;
	}

	
}
