package com.ibm.leakbot.graph;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;

/**
 * Lite version of reachability analysis that only computes whether a node is
 * transitively reachable from some root, rather than which roots it is
 * reachable from.
 */
public class IterativeReachabilityLiteImpl extends Reachability implements ReachabilityLite {
	
	interface ReachMeHandler2 extends ReachMeHandler {
		/**
		 * Merges a whole lite reach set into this handler.
		 */
		void handle(ReachSetLite reachset);
	}
	
	
	/*
	 * Override this to change representation or to turn off
	 * default reachability analysis.
	 */
	Reachability.UnionerReachSet makeUnionSet() {
		return new UnionerReachSetLite();
	}

    ReachSet makeSelf() {
    	return ReachSetLite.self_lite(); 
    }
    
    ReachSet makeEmpty() {
    	return ReachSetLite.empty_lite();
    }
    

    public IterativeReachabilityLiteImpl(Leakbot leakbot) {
        super(leakbot);
	}

    /**
     * Like @ref Reachability.reconstructReachSetHelper but handle reachsets and not objects
     */
    @Override
	void reconstructReachSetHelper(LBObject me, LBObject onIt, ReachMeHandler it_) {
    	// Callers must pass a handler that also implements ReachMeHandler2, or this cast throws
    	// ClassCastException.
    	ReachMeHandler2 it = (ReachMeHandler2) it_;
		//  if  there 
		//        exists a node n reachable from onIt, reachable from the root, that is not collapsed by onIt...
		//  then
		//	  n is reachable from it
		
		ReachSetLite onItReachSet = (ReachSetLite) reachset0(onIt);
		// Merge the entry's stored flags first. The self marker holds zero flags, so for a root
		// entry this adds nothing.
		it.handle(onItReachSet);
		
		LBObject from = me;
		LBObject colRoot = onIt;
		
		// Walks up the single-referrer chain from me to its entry, picking up on-stack roots met
		// on the way.
		while (from != colRoot){
			// ReachSetLite.handle always returns false, so with lite storage this loop never exits
			// early.
			if (from.isOnStackRoot() && it.handle(from)){
				return;
			}
			from = from.onlyReferand();
		}
		// An on-stack entry sets the JDK flag; any other root sets the reference flag.
		if (onIt.isRoot()){
			it.handle(onIt);
		}
    }
	
	/**
	 * Accumulates into it whether me is reachable from JDK roots
	 * and from reference roots.
	 */
	public void reconstructReachSet(LBObject me, ReachSetLite it){
		// Unlike the base version, this never calls start or handleSelf. Roots are found by the
		// walk and the final entry check instead.
		LBObject me_entry = entry(me);

		ReachSetLite onItStorage = (ReachSetLite) reachset0(me_entry);
		it.handle(onItStorage);
		
		LBObject from = me;
		LBObject colRoot = me_entry;
		
		while (from != colRoot){
			if (from.isOnStackRoot()){
				it.handle(from);
			}
			from = from.onlyReferand();
		}
		// Needed because a root entry stores the flagless self marker, so the merge above reports
		// nothing for it.
		if (me_entry.isOnStackRoot() || me_entry.isRootOfReferenceGraph()){
			it.handle(me_entry);
		}
		
	}
	
	public boolean reachableFromJDKRoots(LBObject n){
		ReachSetLite cluster_result = new ReachSetLite();
		reconstructReachSet(n, cluster_result);
		return cluster_result.pathsFromJDKRoots() != 0;
	}

	public boolean reachableFromReferenceRoots(LBObject n){
		ReachSetLite cluster_result = new ReachSetLite();
		reconstructReachSet(n, cluster_result);
		return cluster_result.pathsFromReferenceRoots() != 0;
	}

	/**
	 * All state lives in _adoptedStorage. Calling handle, isEmpty or size before
	 * setToEmpty(ReachSet) throws NullPointerException.
	 */
	class UnionerReachSetLite extends UnionerReachSet implements ReachMeHandler2 {
		LBObject _currentSelf;
		ReachSetLite _adoptedStorage;
		
		public void handle(ReachSetLite rs){
			_adoptedStorage.handle(rs);
		}
		
		public void handleSelf() {
			handle(_currentSelf);
		}
		
	    public boolean handle(LBObject reachedMe){
	    	return _adoptedStorage.handle(reachedMe);
	    }
	    		
		public boolean isEmpty(){
			return _adoptedStorage.pathsFromJDKRoots() == 0 && _adoptedStorage.pathsFromReferenceRoots() == 0;
		}
	    
	    public void start(LBObject it) {
	    	_currentSelf = it;
	    }
	    
	    public void stop(){
	    }

		public void setToEmpty(){
			_adoptedStorage = null;
			clear();
		}

		public ReachSet setToEmpty(ReachSet adopted_body){
			setToEmpty();
			// The shared empty marker is replaced by a fresh set so it is never written to.
			// Otherwise the entry's own set is cleared and rebuilt in place.
			if (adopted_body.isEmpty()){
				_adoptedStorage = new ReachSetLite();
			} else {
				adopted_body.clear();
				_adoptedStorage = (ReachSetLite) adopted_body;
			}
			return _adoptedStorage;
		}
	
		public int size(){
			return _adoptedStorage.size();
		}
	    
	    
	}
	

}
