/*
 * Computes reach sets over the collapsed graph by fixed-point iteration and answers queries from
 * them. Construction seeds each entry point with a self or empty set. mainCompute then pops
 * entries from a work list, unions the sets reached through each entry's referands into its stored
 * set, and requeues successors when that set changes. Queries rebuild an object's set on demand by
 * feeding its entry's stored set into a ReachMeHandler, whose start, handle and stop calls
 * collect, store or test the result.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.util.Work;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Computes, for each entry point of the collapsed graph, the set of
 * roots it is reachable from.
 */
public class Reachability extends FlowComputation implements SingleEntryRecomputationHandler {

	/**
	 * Visitor driven by reconstructReachSet: start once per queried object, then either handleSelf
	 * or a series of handle calls, then stop.
	 */
	interface ReachMeHandler {
		/**
		 * @returns whether it should stop processing
		 */
		boolean handle(LBObject reached);
		void start(LBObject it);
		void handleSelf();
		void stop();

	}

	/**
	 * Collects into one reused DefaultReachSet; reachSet() returns that same instance, so its
	 * contents are valid only until the next start.
	 */
	class ReachMeHandler_storeResult implements ReachMeHandler {
		boolean isSelf = false;
		final DefaultReachSet reuseMeIfYouCan = new DefaultReachSet();

		public void handleSelf() {
			isSelf = true;
		}

		public boolean handle(LBObject reachedMe) {
			reuseMeIfYouCan.add(reachedMe);
			return false;
		}

		public void start(LBObject it) {
			reuseMeIfYouCan.clear();
			isSelf = false;
		}

		public void stop() {
		}

		public ReachSet reachSet() {
			if (isSelf){
				return DefaultReachSet.self();
			}
			return reuseMeIfYouCan;
		}
	}

	/**
	 * Reconstructs the reach set of me and returns the stored result.
	 */
	ReachSet reconstructReachSet(LBObject me, ReachMeHandler_storeResult it) {
		// The upcast selects the general ReachMeHandler overload; without it this call would
		// resolve to this same method and recurse.
		reconstructReachSet(me, (ReachMeHandler) it);
		return it.reachSet();
	}

	/**
	 * Specialized version that assumes me_entry = entry(me)
	 */
	void reconstructReachSet(LBObject me, LBObject me_entry, ReachMeHandler it){

		it.start(me);

		// A reference-graph root is its own reach set, so the helper is skipped and the handler
		// sees only handleSelf.
		if (me.isRootOfReferenceGraph()) {
			it.handleSelf();
		} else {

			reconstructReachSetHelper(me, me_entry, it);
		}

		it.stop();

	}

	

	void reconstructReachSet(LBObject me, ReachMeHandler it){

		it.start(me);

		if (me.isRootOfReferenceGraph()) {
			it.handleSelf();
		} else {
			reconstructReachSetHelper(me, entry(me), it);
		}

		it.stop();

	}

	/**
	 * Passes every member of onIt's reach set to the handler, then onIt
	 * itself if it is an on-stack root, unless the handler asks to stop.
	 */
    void reconstructReachSetHelper(LBObject me, LBObject onIt, ReachMeHandler it) {
		//  if  there 
		//        exists a node n reachable from onIt, reachable from the root, that is not collapsed by onIt...
		//  then
		//	  n is reachable from it
		
		ReachSet onItBody = reachset0(onIt);
		// The cast needs the stored set to be a DefaultReachSet; the lite subclass overrides this
		// helper for its own representation.
		Iterator iter = ((DefaultReachSet)onItBody).iterator();
		
		while (iter.hasNext()){
			LBObject reached = (LBObject) iter.next();
			// A true result from the handler ends the walk, skipping the remaining members and
			// onIt itself.
			if (it.handle(reached)){
				return;
			}
		}
		if (onIt.isOnStackRoot()){
			it.handle(onIt);
		}
    }
    


	/**
	 * Union of the reach sets handed to it, stored either in itself
	 * or in an adopted storage set.
	 */
	class UnionerReachSet extends DefaultReachSet implements ReachMeHandler {
		DefaultReachSet _adoptedStorage;
		LBObject _currentSelf;

		public void handleSelf() {
			handle(_currentSelf);
		}

		public boolean handle(LBObject reachedMe){
			if (_adoptedStorage == null){
				add(reachedMe);
			} else {
				_adoptedStorage.add(reachedMe);
			}
			return false;
		}

		public boolean isEmpty(){
			return size() == 0;
		}

		public void start(LBObject it) {
			_currentSelf = it;
		}

		public void stop() {
		}

		public void setToEmpty() {
			_adoptedStorage = null;
			clear();
		}

		/**
		 * Resets the unioner and picks where the next union is written: a fresh set if
		 * adopted_body reports empty, otherwise adopted_body itself after clearing, so an entry's
		 * stored set is refilled in place.
		 */
		public ReachSet setToEmpty(ReachSet adopted_body) {
			setToEmpty();
			if (adopted_body.isEmpty()){
				_adoptedStorage = new DefaultReachSet();
			} else {
				adopted_body.clear();
				_adoptedStorage = (DefaultReachSet) adopted_body;
			}
			return _adoptedStorage;
		}

		public int size() {
			if (_adoptedStorage == null){
				return super.size();
			}
			return _adoptedStorage.size();
		}

	}


	/*
	 * Override this to change representation or to turn off
	 * default reachability analysis.
	 */
	UnionerReachSet makeUnionSet() {
		return new UnionerReachSet();
	}

    ReachSet makeSelf() {
    	return DefaultReachSet.self(); 
    }
    
    ReachSet makeEmpty() {
    	return DefaultReachSet.empty();
    }
    
    
    /**
     * Runs the full computation before registering, so a new instance is usable at once and is
     * then recomputed on each delivered event.
     */
    public Reachability(Leakbot leakbot){
        super(leakbot);
        compute();
        // Create a listener on events
        SingleEntryRecomputationEvent.register(this);
	}
    
    
    final static boolean _verbose = !LeakbotPreferences.inLeakbotMode();


	ReachSet reachset0(LBObject entry) {
		return entry.getEntryPointAttributes().reachset();
	}

	void setReachSet(LBObject entry, ReachSet pathResult){
		entry.getEntryPointAttributes().setReachSet(pathResult);
	}

	void printlnVerbose(String msg){
		if (_verbose) {
			System.err.println(msg);
		}
	}

	/* -------------------- Framework for Recomputation -------------------------- */

	public void handle(SingleEntryRecomputationEvent event) {
		super.handle(event);
		compute();
	}

	public boolean interestedIn(SingleEntryRecomputationEvent event){
		return true;
	}


	/* -------------------- Compute -------------------------- */
	void compute(){
		mainCompute();
		collapsedGraph().doneWithComputation();
	}

	void mainCompute(){
		// Resets every entry point first, so sets from a previous run do not carry over.
		initializePerBlockAnnotations();

		Work work = new Work();

		// Add roots edges 
		for (Iterator entries = collapsedGraph().entryPoints().iterator(); entries.hasNext(); ){
			LBObject entryPoint = (LBObject)entries.next();

			// ignore entry points that are not roots in the reference graph
			if (entryPoint.isRootOfReferenceGraph()){
				// Only successors of root entry points seed the work list; other entries are
				// reached as changes propagate.
				addSuccessors(entryPoint, work);
			}
		}

		UnionerReachSet unioner = makeUnionSet();

		int iter = 0;
		unsolved:
			for (; !work.isEmpty(); iter++){
				LBObject work_entry = (LBObject) work.pop(); 

				if (iter % 1000 == 0) printlnVerbose("REACH ITER " + iter + " " + work.size() + " " + collapsedGraph().numberOfBlocks());

				if (work_entry.numReferands() <= 0) continue unsolved;

				ReachSet pathResult = reachset0(work_entry);
				// Read before setToEmpty clears the set, so this is the size from the previous
				// visit.
				int old_size = pathResult.size();

				ReachSet adopted_body = unioner.setToEmpty(pathResult);

				for (Iterator outgoing_edges = work_entry.referands(); outgoing_edges.hasNext(); ){
					LBObject reaching_succ = (LBObject)outgoing_edges.next();
					LBObject succ = entry(reaching_succ);
					// Objects whose entry is work_entry itself are skipped, so an entry never
					// unions its own set.
					if (succ != work_entry){
						reconstructReachSet(reaching_succ, succ, unioner);
					}
				}

				// When the stored set reports empty but the union does not, the adopted set is
				// stored in its place; otherwise the stored set was refilled in place and only a
				// size change signals progress, e.g. 2 roots before and 3 now requeues successors,
				// 2 and 2 does not.
				if (pathResult.isEmpty() && !unioner.isEmpty()){
					setReachSet(work_entry, adopted_body);
					addSuccessors(work_entry, work);
				} else if (unioner.size() != old_size){
					addSuccessors(work_entry, work);
				}
			}

		printlnVerbose("REACH computation completed in " + iter + " iterations");

	}

    
    void initializePerBlockAnnotations(){
        for (Iterator entries = collapsedGraph().entryPoints().iterator(); entries.hasNext(); ){
            LBObject entryPoint = (LBObject)entries.next();
            
            if (entryPoint.isRootOfReferenceGraph()){
                setReachSet(entryPoint, makeSelf());
            } else {
                setReachSet(entryPoint, makeEmpty());
            }
        }
    }

	
	/**
	 * Returns the distinct roots reaching any input object; an input that is itself a
	 * reference-graph root contributes itself. Duplicates are filtered by a linear contains scan
	 * of the Vector.
	 */
	public LBObjectSet reachers(LBObjectSet input) {
		ReachMeHandler_storeResult storeResults = new ReachMeHandler_storeResult();
		Vector reachers = new Vector();
		for (int row = 0, N = input.getRowCount(); row < N; row++){
			LBObject reached =  input.getLBObject(row);
			reconstructReachSet(reached, storeResults);
			DefaultReachSet dbody = (DefaultReachSet) storeResults.reachSet();
			if (!dbody.isSelf()){
				   for (Iterator iter = dbody.iterator();
				        iter.hasNext();){
				        LBObject itmem = (LBObject)iter.next();
				        if (!reachers.contains(itmem)){
				            reachers.addElement(itmem);
				        }
				    }	
			} else {
				if (!reachers.contains(reached)){
					reachers.addElement(reached);
				}
			}
		}
		
		return objectSetFactory().construct(reachers);
		
		
		
	}


	/**
	 * An object with no refs can reach only itself; otherwise the handler watches for from while
	 * it's reach set is rebuilt.
	 */
	public boolean reaches(LBObject from, LBObject it, CheckIfItReachesMeHandler useMe) {
		if (from.numRefs() == 0){
			return from == it;
		}
		useMe.setIt(from);
		reconstructReachSet(it, useMe);
		return useMe.yup();
	}
	
	
	/**
	 * handle stops the walk at the first match, so _yup stays true once from is found.
	 */
	class CheckIfItReachesMeHandler implements ReachMeHandler {
		boolean _yup = false;
		LBObject _me;
		LBObject _from;
		public void start(LBObject it) {
			_me = it;
			_yup = false;
		}
		
		public void stop() {
		}
		public void setIt(LBObject from) {
			_from = from;
		}

		public boolean yup() {
			return _yup;
		}
		
		public void handleSelf() {
			_yup = _from == _me;
		}
		
		public boolean handle(LBObject anInteretingMe) {
			_yup = anInteretingMe == _from;
			return _yup;
		}
		 
	}
	


}
