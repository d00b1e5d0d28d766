/*
 * Computes dominator sets over the entry points of a collapsed reference graph by iterative
 * dataflow, then derives immediate dominators and answers dominance, dominated-set and path
 * queries from them. The constructor runs compute() once and registers for recomputation events,
 * and each handled event reruns it. compute() gives every entry point a dominator set through
 * mainCompute, then records each entry point's idom and the inverse lists that computeDominated
 * later walks as a tree. Only entry points store sets. The dominators of any other object are
 * rebuilt on demand as its entry point's set plus the single-referand chain from the object up to
 * that entry point. The pieces are handed to a DominateMeHandler, which may stop the walk early.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.regions.Path;
import com.ibm.leakbot.util.Work;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

public class IterativeDominatorsImpl extends FlowComputation
			   implements Dominators, SingleEntryRecomputationHandler
{
    /**
     * Diagnostics go to standard error only when not in Leakbot mode.
     */
    final static boolean _verbose = ! LeakbotPreferences.inLeakbotMode();

    public IterativeDominatorsImpl(Leakbot bot)
    {
	super(bot);
	// Sets are computed before registering, so they already exist when the first recomputation
	// event arrives.
	compute();
	SingleEntryRecomputationEvent.register(this);
    }

    DomSet domset0(LBObject o)
    {
	return o.getEntryPointAttributes().domset();
    }

    void setDomSet(LBObject o, DomSet r)
    {
	o.getEntryPointAttributes().setDomSet(r);
    }

    DomSet domset(LBObject o)
    {
	// Only entry points hold a stored set, so any object is first mapped to the entry point of its
	// block.
	o = entry(o);
	return domset0(o);
    }

    // ******************************************************************** 
    //
    // Diagnostics
    //
    // ******************************************************************** 

    void printlnDiagnostics(String s)
    {
	if (_verbose) System.err.println(s);
    }

    // ******************************************************************** 
    //
    // SUPPORT FOR MEMORY LEAK EVENTS
    //
    // ******************************************************************** 

    
    public void handle(SingleEntryRecomputationEvent e)
    {
	super.handle(e);
	// Each handled event triggers a full recomputation of sets and idoms; interestedIn accepts
	// every event.
	compute();
    }

    public boolean interestedIn(SingleEntryRecomputationEvent e)
    {
	return true;
    }

    // ******************************************************************** 
    //
    // CORE
    //
    // ******************************************************************** 

    synchronized void compute()
    {
	mainCompute();
	// Idoms are read from the sets just computed, so this must follow mainCompute.
	precomputeImmediateDominance();
	collapsedGraph().doneWithComputation();
    }




    // ******************************************************************** 
    //
    // Immediate dominators
    //
    // ******************************************************************** 

    
    int domTreeDepth0(LBObject o)
    {
	// Depth is the size of the stored set: a set of size 4 puts the object four levels down,
	// counting itself.
	return domset0(o).size();
    }
    
    public int domTreeDepth(LBObject o)
    {
	return domset(o).size();
    }

    /**
     * Picks, among the entry points in set other than o, the one whose depth is closest to o's,
     * i.e. the deepest dominator. Example: o at depth 5 with candidates at depths 2 and 4 gives
     * diffs 3 and 1, so the depth-4 one wins. The idom falls back to o itself when there is no
     * candidate or when the winner already names o as its idom; the winner is returned either way.
     */
    LBObject computeImmediateDominator(LBObject o, DomSet set)
    {
	LBObject result = null;

	int myDepth = domTreeDepth0(o);
	int bestDiff = -1;

	Iterator i = set.iterator();
	while (i.hasNext()) {
	    LBObject dm0 = (LBObject) i.next();
	    LBObject dm = entry(dm0);
	    if (dm == o) continue;
	    // Non-entry members of the set are skipped, so a chosen idom is always an entry point.
	    if (dm != dm0) continue;
	    int dmDepth = domTreeDepth0(dm);
	    int diff = myDepth - dmDepth;
	    if (bestDiff == -1 || diff < bestDiff) {
		bestDiff = diff;
		result = dm;
	    }
	}

	if (result == null) {
	    o.set_idom(o);
	} else if (result.idom() == o) {
	    o.set_idom(o);
	} else {
	    o.set_idom(result);
	}

	return result;
    }

    // Sets the idom of every entry point and records each one
    // in the inverse idom list of its immediate dominator.
    void precomputeImmediateDominance()
    {
	printlnDiagnostics("Computing idom");

	Collection entryPoints = collapsedGraph().entryPoints();
	Iterator i = entryPoints.iterator();
	while (i.hasNext()) {
	    LBObject o = (LBObject) i.next();
	    DomSet set = domset0(o);
	    // Roots and still-universe sets are skipped and keep whatever idom they had.
	    if (set.isSelf() || set.isUniverse()) continue;
	    LBObject idom = computeImmediateDominator(o, set);
	    if (idom != null) {
		List inverse = idom.getEntryPointAttributes().inverseIdoms();
		// Checking first keeps the inverse list free of duplicates.
		if (! inverse.contains(o)) {
		    inverse.add(o);
		}
	    }
	}

	printlnDiagnostics("Computing idom ... done");
    }

    Set computeAndStoreDominated(LBObject o)
    {
	// Collects o and every entry point below it in the idom tree; the handler returns false so the
	// walk is never cut short.
	final HashSet result = new HashSet();

	computeDominated(o, new LBObjectHandler() {
		public boolean handle(LBObject o0) {
		    result.add(o0);
		    return false;
		}
	    });

	return result;
    }

    public void immediatelyDominates(LBObjectSet os, LBObjectHandler h)
    {
	// Hands the inverse-idom children of each row to h; the handler's return value is ignored, so
	// every child is handed.
	int ndx = 0;
	int max = os.getRowCount();

	while (ndx < max) {
	    LBObject o = os.getLBObject(ndx);

	    List dominates = immediatelyDominates(o);
	    Iterator i = dominates.iterator();
	    while (i.hasNext()) {
		LBObject result = (LBObject) i.next();
		h.handle(result);
	    }

	    ndx++;
	}
    }

    public List immediatelyDominates(LBObject o0)
    {
	// o0 is mapped to its entry point first, so any member of a block yields that block's
	// children.
	LBObject o = entry(o0);
	return o.getEntryPointAttributes().inverseIdoms();
    }

    /**
     * Hands o, then walks the idom tree below it depth-first through the inverse lists, handing
     * each child as it is found. The memo stops an object from being expanded twice; handler
     * results are ignored.
     */
    void computeDominated(LBObject o, final LBObjectHandler target)
    {
	target.handle(o);

	HashSet memo = new HashSet();
	Stack stack = new Stack();
	stack.add(o);
	while (! stack.empty()) {
	    LBObject o0 = (LBObject) stack.pop();
	    if (memo.contains(o0)) continue;
	    memo.add(o0);
	    List list = immediatelyDominates(o0);
	    if (list != null) {
		int ms = list.size();
		for (int j = 0; j < ms; j++) {
		    LBObject dominated = (LBObject) list.get(j);
		    target.handle(dominated);
		    stack.push(dominated);
		}
	    }
	}
    }

    // True if o is one of its own successors.
    boolean succeedsSelf(LBObject o)
    {
	boolean result = false;

	List z = successors(o);
	// A null successor list counts as no self edge.
	if (z != null) {
	    int max = z.size();
	    for (int j = 0; j < max; j++) {
		LBObject px = (LBObject) z.get(j);
		if (px == o) {
		    result = true;
		    break;
		}
	    }
	}

	return result;
    }

    //
    // Garbage collects the entry points that are still at the
    // universe and have no pruned parents, and puts them back
    // on the work list.
    //
    // Returns the set of those objects, or null if there were none.
    //
    Set cleanupUniverse(Work work)
    {
	Set result = null;
	boolean first = true;

	Collection entryPoints = collapsedGraph().entryPoints();
	Iterator i = entryPoints.iterator();
	while (i.hasNext()) {
	    LBObject o = (LBObject) i.next();
	    if (domset0(o).isUniverse()) {
		// Universe entry points with pruned parents are left alone and not requeued.
		if (! o.hasPrunedParents()) { 
		    o.garbageCollect();

		    // Pushing them back makes mainCompute loop again; the returned set tells it to skip
		    // these objects as predecessors.
		    work.push(o);

		    if (first) {
			first = false;
			result = new HashSet();
			printlnDiagnostics("Cleanup pass");
		    }

		    result.add(o);
		}
	    }
	}

	return result;
    }

    /**
     * Iterative dominator dataflow over entry points: roots start at self, all others at universe,
     * and a worklist seeded with the roots' successors recomputes each popped object's set as the
     * intersection of its unpruned predecessors' sets plus the object itself, requeuing its
     * successors whenever the set changes.
     */
    void mainCompute()
    {
	Collection entryPoints = collapsedGraph().entryPoints();
	Iterator i;
	i = entryPoints.iterator();

	while (i.hasNext()) {
	    LBObject o = (LBObject) i.next();
	    if (o.isRootOfReferenceGraph())
		setDomSet(o, DomSet.self());
	    else
		setDomSet(o, DomSet.universe());
	}

	printlnDiagnostics("DOM POP");

	Work work = new Work();

	i = entryPoints.iterator();
	while (i.hasNext()) {
	    LBObject o = (LBObject) i.next();

	    // Roots are never recomputed; only what they reach is queued.
	    if (o.isRootOfReferenceGraph()) addSuccessors(o, work);
	}



	int iterCount = 0;
	LBObject o;

	// One intersector is reused for every pop, so setToUniverse must reset it each time.
	final IntersectorDomSet intersector = new IntersectorDomSet();
	
	// Holds the objects found by the latest cleanup pass; they are ignored as predecessors until
	// the next pass replaces it.
	Set clean_up_universe_report = null;

	while (! work.isEmpty()) {
	    if (iterCount % 1000 == 0) {
		int n0 = work.size();

		printlnDiagnostics("DOM ITER "
				   + iterCount +
				   " " +
				   n0 +
				   " " +
				   collapsedGraph().numberOfBlocks() +
				   " " +
				   objectStatics().totalNumberOfObjects() 
				   );


	    }

	    iterCount++;

	    o = (LBObject) work.pop();

	    int n = o.numReferands();
	    // Objects with no referands keep their initial set.
	    if (n > 0) {
		DomSet myDomSet = domset0(o);
		int oldSize = myDomSet.size();
		
		boolean changed = false;
		

		// intersect the dominators of
		// the predecessors, starting
		// from the universe.

		if (myDomSet.isUniverse() || myDomSet.isSelf()) {
		    // A self or universe set is not written to; the intersector works in its own storage.
		    intersector.setToUniverse();
		} else {
		    // A real set is cleared and adopted so the intersection is written straight into it;
		    // oldSize was taken before this clear, so the size test below still compares against
		    // the previous set.
		    myDomSet.clear();
		    intersector.setToUniverse(myDomSet);
		}

		Iterator ii = o.referands();
		while (ii.hasNext()) {
		    LBObject p = (LBObject) ii.next();
		    if (collapsedGraph().edgePruner().isPrunedEdge(p, o)) 
			continue;
		    LBObject pEntry = entry(p);

		    // Predecessors in o's own block and those just cleaned up are skipped; each other
		    // predecessor's rebuilt set is intersected in through the intersector's start, handle
		    // and stop callbacks.
		    if (pEntry != o && (clean_up_universe_report == null || ! clean_up_universe_report.contains(pEntry))) {
			reconstructDominatorSet(p, pEntry, intersector);
		    }
		}


		// add this object to the intersection

		intersector.union(o);
		


		
		// figure out if there was a change


		if (myDomSet.isUniverse() || myDomSet.isSelf()) {
		    // A result that is no longer universe is copied into a fresh set, since the
		    // intersector's own storage is reused on the next pop.
		    if (! intersector.isUniverse()) {
			changed = true;
			DomSet newb = new DomSet(intersector);
			setDomSet(o, newb);
		    } else if (intersector.mySize() != oldSize) {
			// Change is judged by size only, here and in the adopted case below.
			changed = true;
		    }
		} else {
		    if (intersector.mySize() != oldSize) {
			changed = true;
		    }
		} 

		if (changed) {
		    // Only a changed set can affect successors, so only then are they queued.
		    addSuccessors(o, work);
		}
	    }


	    // If there's no more work to do, we run a clean up pass
	    // to get rid of the degenerate universe objects.

	    if (work.isEmpty()) {
		// If the pass finds nothing it returns null and work stays empty, which ends the loop.
		clean_up_universe_report = cleanupUniverse(work);
	    }
	}

	printlnDiagnostics("DOM computation completed in " + iterCount +
		   " iterations");
    }

    // ******************************************************************** 
    //
    // Common Operations on entry points
    //
    // ******************************************************************** 
    
    class DominateMeHandler_storeResult implements DominateMeHandler {
	/**
	 * Collects a rebuilt set into one reusable DomSet, or records that it was self or universe;
	 * start clears both, so domSet()'s result is valid only until the next reconstruction with
	 * this handler.
	 */
	boolean isSelf = false;
	boolean isUniverse = false;
	final DomSet reuseMeIfYouCan = new DomSet();

	public void handleSelf() {
	    isSelf = true;
	}

	public void handleUniverse() {
	    isUniverse = true;
	}
	
	public boolean handle(DomSet s) {
	    reuseMeIfYouCan.addAll(s);
	    // Returning false asks for the whole set, never an early stop.
	    return false;
	}

	public boolean handle(LBObject o) {
	    reuseMeIfYouCan.add(o);
	    return false;
	}

	public void start(LBObject o) {
	    reuseMeIfYouCan.clear();
	    isUniverse = false;
	    isSelf = false;
	}
	public void stop() { }

	public DomSet domSet() {
	    if (isSelf) {
		return DomSet.self();
	    } else if (isUniverse) {
		return DomSet.universe();
	    } else {
		return reuseMeIfYouCan;
	    }
	}
    }

    DomSet reconstructDominatorSet(LBObject o,
				  DominateMeHandler_storeResult t)
    {
	// The returned set may be t's reused storage.
	reconstructDominatorSet(o, (DominateMeHandler) t);
	return t.domSet();
    }

    void reconstructDominatorSet(LBObject o, LBObject entry, DominateMeHandler t)
    {
	// Same as the public form but takes the entry point from the caller, letting mainCompute pass
	// the one it already looked up.
	t.start(o);

	// A root's set is itself alone, so the chain walk is skipped.
	if (o.isRootOfReferenceGraph()) {
	    t.handleSelf();
	} else {
	    reconstructDominatorSetHelper(o, entry, t);
	}

	t.stop();
    }

    public void reconstructDominatorSet(LBObject o, DominateMeHandler t)
    {
	t.start(o);

	if (o.isRootOfReferenceGraph()) {
	    t.handleSelf();
	} else {
	    LBObject entryPoint = entry(o);
	    reconstructDominatorSetHelper(o, entryPoint, t);
	}

	t.stop();
    }

    /**
     * Hands the entry point's stored set (or the entry point itself for a root), then each object
     * on the single-referand chain from o up to the entry point, then the entry point again.
     * Example: chain o to p to e, with e's set {r, e}, hands {r, e}, o, p, e. Any handle returning
     * true stops at once; a universe entry point yields only handleUniverse.
     */
    void reconstructDominatorSetHelper(LBObject o, LBObject entryPoint,
				  DominateMeHandler t)
    {	
	DomSet memo = domset0(entryPoint);
	
	if (memo.isUniverse())  {
	    t.handleUniverse();
	    return;
	}

	if (! memo.isSelf()) {
	    if (t.handle(memo)) return;
	} else {
	    if (t.handle(entryPoint)) return;
	}

	
	LBObject o0 = o;
	while (o0 != entryPoint) {
	    if (t.handle(o0)) return;
	    // Follows the single referand toward the entry point; o must lie in entryPoint's block for
	    // this walk to reach it.
	    o0 = o0.onlyReferand();
	}

	t.handle(o0);
    }



    // ******************************************************************** 
    //
    // Reconstructing "maximal" dominator sets
    //
    // ******************************************************************** 

    // If some o0 in {list} dominates o, leave the list alone (return false).
    // Otherwise remove the first o0 that o dominates (o0 is no longer
    // "maximal") and add o (return true).

    boolean addMaximally(Vector list, LBObject o, CheckIfItDominatesMeHandler t)
    {
	// The outer loop runs once: a dominating member clears changed and exits, otherwise o is added
	// and the loop breaks. At most one dominated member is removed.
	boolean result = false;

	int z = list.size();
	boolean changed = true;
	while (changed) {
	    for (int i = 0; i < z; i++) {
		LBObject o0 = (LBObject) list.get(i);
		if (dominates(o0, o, t)) {
		    changed = false;
		    break;
		} else if (dominates(o, o0, t)) {
		    list.remove(o0);
		    break;
		}
	    }

	    if (changed) {
		result = true;
		list.add(o);
		break;
	    }
	}

	return result;
    }


    public int numDominators(LBObjectSet o)
    {
	// Counts distinct objects in the union of the rows' dominator sets; the list lookup makes
	// duplicates count once.
	final ArrayList list = new ArrayList();

	dominators(o, new LBObjectHandler() {
		     public boolean handle(LBObject o) {
			 if (! list.contains(o)) {
			     list.add(o);
			 }
			 return false;
		     }
		    });

	return list.size();
    }

    // Note: this routine returns the union of
    // the dominators.

    public LBObjectSet dominators(LBObjectSet o)
    {
	final Vector memo = new Vector();

	LBObjectHandler hnd = new LBObjectHandler() {
				  public boolean handle(LBObject o) {
				      if (! memo.contains(o)) {
					  memo.addElement(o);
				      }
				      return false;
				  }
			      };

	dominators(o, hnd);

	return objectSetFactory().construct(memo);
    }

    // Note: this routine hands over the union of
    // the dominators; it stops as soon as the handler
    // returns true.

    public void dominators(LBObjectSet roots, LBObjectHandler data)
    {
	// One storing handler is reused for every row, so each row's set is read before the next
	// reconstruction overwrites it.
	DominateMeHandler_storeResult t = new DominateMeHandler_storeResult();

	int rowMax = roots.getRowCount();
	for (int rowNdx = 0; rowNdx < rowMax; rowNdx++) {
	    LBObject root = roots.getLBObject(rowNdx);

	    reconstructDominatorSet(root, t);
	    DomSet set0 = t.domSet();
	    
	    // A root hands only itself; a universe set hands nothing.
	    if (set0.isSelf()) {
		// root is root
		if (data.handle(root)) break;
	    } else if (! set0.isUniverse()){
		Iterator i = set0.iterator();
		while (i.hasNext()) {
		    LBObject o0 = (LBObject) i.next();
		    if (data.handle(o0)) {
			return;
		    }
		}
	    }
	}
    }

    // ******************************************************************** 
    //
    // Dominates
    //
    // ******************************************************************** 
    
    public  boolean dominates(LBObject m1, LBObject m2)
    {
	// A fresh checker per call; addMaximally passes its own to reuse one.
	return dominates(m1, m2, new CheckIfItDominatesMeHandler());
    }

    boolean dominates(LBObject o1, LBObject o2, CheckIfItDominatesMeHandler t)
    {
	// An object with no outgoing references is treated as dominating only itself.
	if (o1.numRefs() == 0) {
	    // o1 doesn't point to anything
	    return (o1 == o2);
	}

	t.setIt(o1);
	// The checker stops the rebuild as soon as o1 appears.
	reconstructDominatorSet(o2, t);

	return t.yup();
    }

    /**
     * Answers whether _it is among the dominators of the object being rebuilt: _yup is reset on
     * each handled object and the first match returns true, which stops reconstruction. A root
     * being rebuilt counts only if it is _it itself.
     */
    class CheckIfItDominatesMeHandler implements DominateMeHandler
    {
	boolean _yup = false;
	LBObject _me, _it;

	public void start(LBObject is) { _me = is; }

	public void stop() {}

	public void setIt(LBObject is) {
	    _it = is;
	}

	public boolean yup() {
	    return _yup;
	}

	public void handleSelf() {
	    _yup = (_it == _me);
	}

	public void handleUniverse() {
	    _yup = false;
	}
	    
	public boolean handle(DomSet s) { // yup iff we're in here
	    Iterator i = s.iterator();
	    while (i.hasNext()) {
		LBObject o0 = (LBObject) i.next();
		if (handle(o0)) {
		    return true;
		}
	    }
	    return false;
	}
	
	public boolean handle(LBObject o0) { // yup iff we're it
	    _yup = (o0 == _it);
	    return _yup;
	}
    }



    // ******************************************************************** 
    //
    // "Maximally" Dominated sets
    //
    // ******************************************************************** 
    
    boolean isParentOf(LBObject super_obj, LBObject c,
		       LBObject o_, boolean tricked)
    {
	// Tells whether c reaches o_ within super_obj's block by walking o_'s referands backward,
	// recursing only into referands whose entry point is super_obj and stopping at the entry point
	// itself. c equal to o_ counts unless tricked, which lets callers exclude the object itself.
	boolean result = false;

	if (c == o_) {
	    result = ! tricked;
	} else if (o_ == super_obj) {
	    result = false;
	} else if (c.pointsTo(o_)) {
	    result = true;
	} else {
	    Iterator i = o_.referands();
	    while (i.hasNext()) {
		LBObject p = (LBObject) i.next();
		if (entry(p) == super_obj && isParentOf(super_obj, c, p, tricked)) {
		    result = true;
		    break;
		}
	    }
	}

	return result;
    }

    // Note: this routine returns the union of
    // the dominated sets.

    public LBObjectSet dominated(LBObjectSet o)
    {
	final Vector memo = new Vector();

	LBObjectHandler h1 = new LBObjectHandler() {
				  public boolean handle(LBObject o) {
				      memo.addElement(o);
				      return false;
				  }
			      };

	int rowMax = o.getRowCount();
	for (int rowNdx = 0; rowNdx < rowMax; rowNdx++) {
	    LBObject o1 = o.getLBObject(rowNdx);
	    LBObject o2 = entry(o1);

	    computeDominated(o2, h1);
	}

	return objectSetFactory().construct(memo);
    }






    boolean predsYup(LBObject super_obj,
		       LBObject just_in_case_this_o_on_the_list,
		       LBObject o_)
    {
	// True when some referand of the second argument inside super_obj's block is reached from o_
	// within that block.
	boolean result = false;

	Iterator i = just_in_case_this_o_on_the_list.referands();
	while (i.hasNext()) {
	    LBObject p = (LBObject) i.next();
	    if (entry(p) == super_obj &&
		isParentOf(super_obj, o_, p, false)
		) {
		result = true;
		break;
	    }
	}

	return result;
    }

    /**
     * For each object of interest, hands the contents of every entry point dominated by its entry
     * point, filtered by the liveness and collectability flags. When the object is not its block's
     * entry point, contents are checked for being reached from it inside the block.
     */
    public void allThatWeDominate(LBObjectSet ofInterest,
				  boolean noSelfEdges,
				  boolean trackOnlyReferencedObjects,
				  boolean withoutCollectableAttribute,
				  LBObjectHandler hx)
    {
	final LBObjectHandler h = hx;

	int ndx = 0;
	int max = ofInterest.getRowCount();

	while (ndx < max) {
	    LBObject o0 = ofInterest.getLBObject(ndx);
	    LBObject o2 = o0;
	    int numRefs = o2.numRefs();
	    if (numRefs == 0) {
		// nothing to see here, we're done.
		if (! noSelfEdges) {
		    h.handle(o0);
		}
		// Move on to the next row; an object with no refs dominates nothing else.
		ndx++;
		continue;
	    }


	    final LBObject o = entry(o0);

	    // x holds the entry point and all entry points below it in the idom tree.
	    Set x = computeAndStoreDominated(o);
	    
	    if (x != null) {
		final HashSet abandoned = new HashSet();

		boolean itsOverForUs = false;

		// With an exact computation, contents of every dominated block other than o's own are
		// handed without further checks.
		if (collapsedGraph().computationIsExact()) {
		    itsOverForUs = true;
		} else {
		    List z = successors(o);
		    if (z != null) {
			
			LBObjectHandler il = new LBObjectHandler() {
				public boolean handle(LBObject o)
				{
				    abandoned.add(o);
				    return false;
				}
			    };

			int zs = z.size();
			for (int j = 0; j < zs; j++) {
			    LBObject q = (LBObject) z.get(j);
			    if (q != o && x.contains(q)) {
				// A dominated successor block not entered from o2 inside o's block is abandoned
				// along with everything it dominates; one that is entered from o2 turns off the
				// checks for blocks other than o's.
				if (! predsYup(o, q, o2)) {
				    computeDominated(q, il);
				} else {
				    itsOverForUs = true;
				}
			    }
			}
		    }
		}

		Iterator j = x.iterator();
		while (j.hasNext()) {
		    LBObject e = (LBObject) j.next();
		    if (abandoned.contains(e)) continue;
		    Iterator k = contents(e).iterator();
		    while (k.hasNext()) {
			LBObject c = (LBObject) k.next();

			if (trackOnlyReferencedObjects && ! c.isLive()) continue;
			if (withoutCollectableAttribute && c.isCollectable()) continue;

			boolean bad = false;

			// Contents of o's own block, and of every block when no successor was entered from o2,
			// must be reached from o2 inside o's block; noSelfEdges drops o2 itself, and an object
			// that is its own entry point keeps everything.
			if (e == o || ! itsOverForUs) {
			    if (noSelfEdges && c == o2) {
				bad = true;
			    } else {		    
				if (o2 != o && ! isParentOf(o, o2, c, noSelfEdges)) {
				    bad = true;
				}
			    }
			}

			if (! bad) {
			    h.handle(c);
			}
		    }
		}
	    }

	    ndx++;
	}
    }


    // ******************************************************************** 
    //
    // DomSet Intersector
    //
    // ******************************************************************** 

    // Not for export

    class IntersectorDomSet
      extends DomSet implements DominateMeHandler
    {
	/**
	 * Accumulates the intersection of predecessor sets for mainCompute. _isUniverse means no
	 * predecessor has constrained it yet: the first rebuilt set is copied in directly, later ones
	 * are gathered in _memoSet and intersected in at stop. Storage is this set itself or an
	 * adopted DomSet, depending on which setToUniverse was called last.
	 */
	boolean _isUniverse = false;

	public boolean isUniverse() {
	    return _isUniverse;
	}

	// Careful.
	// Do not expose this method externally
	void unsetToUniverse() {
	    _isUniverse = false;
	}
	
	DomSet _adoptedStorage = null;

	/**
	 * setToUniverse() clears _adoptedStorage, so adoption must follow it, as here.
	 */
	public void setToUniverse(DomSet adoptedStorage_) {
	    setToUniverse();
	    _adoptedStorage = adoptedStorage_;
	}

	public void setToUniverse() {
	    _adoptedStorage = null;
	    _isUniverse = true;
	    // An adopted set is not cleared here; mainCompute clears it before adopting it.
	    clear();
	}

	void myAddAll(DomSet s) {
	    if (_adoptedStorage == null) {
		addAll(s);
	    } else {
		_adoptedStorage.addAll(s);
	    }
	}

	void myAdd(LBObject o) {
	    if (_adoptedStorage == null) {
		if (! contains(o)) add(o);
	    } else {
		if (! _adoptedStorage.contains(o))  _adoptedStorage.add(o);
	    }
	}

	void myRetainAll(DomSet s) {
	    if (_adoptedStorage == null) {
		retainAll(s);
	    } else {
		_adoptedStorage.retainAll(s);
	    }
	}

	boolean _pendingUnsetToUniverse = false;

	public boolean handle(DomSet s) {
	    if (isUniverse()) {
		// The flag is lifted only at stop, so the rest of this predecessor's pieces also go
		// straight into storage rather than the memo.
		_pendingUnsetToUniverse = true;
		myAddAll(s);
	    } else {
		_memoSet.addAll(s);
	    }
	    return false;
	}

	public boolean handle(LBObject o) {
	    if (isUniverse()) {
		_pendingUnsetToUniverse = true;
		myAdd(o);
	    } else {
		_memoSet.add(o);
	    }
	    return false;
	}


	LBObject _currentSelf;

	/**
	 * The predecessor is a root whose set is just itself: the result becomes {self} if it held
	 * self or was still unconstrained, and empty otherwise; the size test skips rewriting a set
	 * that is already {self}.
	 */
	public void handleSelf() {
	    LBObject self = _currentSelf;

	    if (isUniverse()) {
		unsetToUniverse();
		myAdd(self);
		return;
	    }

	    if (myContains(self)) {
		if (mySize() > 1) {
		    myClear();
		    myAdd(self);
		}
	    } else {
		myClear();
	    }
	}

	public void handleUniverse() {
	    // the universe is the intersection.  There
	    // is no "union".
	}

	public void start(LBObject o) {
	    _currentSelf = o;
	}
	
	final DomSet _memoSet = new DomSet();

	public void stop() {
	    if (_memoSet.size() > 0) {
		// Intersects with everything this predecessor handed; an empty memo, as after a first,
		// root or universe predecessor, leaves the storage as is.
		myRetainAll(_memoSet);
		_memoSet.clear();
	    }
	    if (_pendingUnsetToUniverse) {
		_pendingUnsetToUniverse = false;
		unsetToUniverse();
	    }
	}

	public void union(LBObject o) {
	    if (isUniverse()) {
		// the universe is the intersection.  There
		// is no "union".
	    } else {
		myAdd(o);
	    }
	}

	void myClear() {
	    if (_adoptedStorage == null) {
		clear();
	    } else {
		_adoptedStorage.clear();
	    }
	}

	boolean myContains(LBObject o) {
	    if (_adoptedStorage == null) {
		return contains(o);
	    } else {
		return _adoptedStorage.contains(o);
	    }
	}

	/**
	 * Reports the size of whichever storage is active; mainCompute's change test uses this.
	 */
	public int mySize() {
	    if (_adoptedStorage == null) {
		return super.size();
	    } else {
		return _adoptedStorage.size();
	    }
	}
    }

    // ******************************************************************** 
    //
    // Path Finding
    //
    // ******************************************************************** 

    LBObject findParentInBlock(LBObject o, LBObject entry)
    {
	// Returns the first referand of o whose entry point is entry, or null if o has none in that
	// block.
	LBObject result = null;

	Iterator i = o.referands();
	while (i.hasNext()) {
	    LBObject q = (LBObject) i.next();
	    if (entry(q) == entry) {
		result = q;
		break;
	    }
	}

	return result;
    }

    /**
     * Prepends the chain from node up to entry. Example: node b whose only referand is p, whose
     * only referand is entry x, prepends b, then p, then x, leaving x, p, b at the front.
     */
    void fillIn(LBObject entry, LBObject node, Path result)
    {
	while (node != entry) {
	    result.addFirst(node);
	    node = node.onlyReferand();
	}

	result.addFirst(entry);
    }



    public Path findIdomPath(LBObject o, LBObject b) throws  DominatorException
    {
	// Offline mode always uses the variant that cannot throw; online tries the idom walk and falls
	// back to sorting dominators when a block has no parent in its idom's block.
	if (! LeakbotPreferences.inLeakbotOnlineMode()) {
	    return findIdomPath_offline(o, b);
	}

	// Expects that o dominates b
	Path result = null;
	try {
	    result = findIdomPath_cheap(o, b);
	} catch (DominatorException e) {
	    result = findIdomPath_expensive(o, b);
	}
	return result;
    }


    /**
     * Orders objects by their number of dominators, shallow first. Ties compare as greater, so
     * equal counts never merge in a TreeSet. The count of the object being added is cached in
     * _addingO and _addingS; every other count is recomputed per comparison.
     */
    class TSHelper implements Comparator {
	LBObject _addingO = null;
	int _addingS = 0;
	public int compare(Object t0, Object t1) {
	    LBObject o0 = (LBObject) t0;
	    LBObject o1 = (LBObject) t1;
	    int w0, w1;

	    if (o0 == _addingO) {
		w0 = _addingS;
	    } else {
		w0 = numDominators(o0);
	    }

	    if (o1 == _addingO) {
		w1 = _addingS;
	    } else {
		w1 = numDominators(o1);
	    }

	    if (w0 > w1) {
		return 1;
	    } else if (w0 == w1) {
		return 1;
	    } else {
		return -1;
	    }
	}

	public boolean equals(Object o) {
	    // Never equal to any object, including itself.
	    return false;
	}
    }

    class MyTreeSet extends TreeSet {

	MyTreeSet(TSHelper tsh) {
	    super(tsh);
	}

	TSHelper helper() {
	    return (TSHelper) comparator();
	}

	public boolean myadd(LBObject o) {
	    // Sets the cached count before insertion so the comparator reuses it.
	    helper()._addingO = o;
	    helper()._addingS = numDominators(o);
	    return super.add(o);
	}
    }

    /**
     * Here b is the dominator and o the dominated object, the reverse of findIdomPath's naming.
     * Sorts o's dominators by their own dominator counts and returns those from b onward, i.e. b
     * and the deeper dominators. b must be among o's dominators, as the scan advances until it
     * meets b.
     */
    public Path findIdomPath_expensive(LBObject b, LBObject o)
    {
	// Expects that b dominates o
	final MyTreeSet ts = new MyTreeSet(new TSHelper());

	dominators(o, new LBObjectHandler() {
	    public boolean handle(LBObject o) {
		ts.myadd(o);
		return false;
	    }
	});

	LBObject z = null;
	Iterator i = ts.iterator();
	while ((z = (LBObject) i.next()) != b) ;

	Path result = new Path();
	result.add(z);

	while (i.hasNext()) {
	    z = (LBObject) i.next();
	    result.add(z);
	}

	return result;
    }





    /**
     * Builds the path from o's entry point down to b by climbing idoms: b's chain to its entry
     * point, then for each idom step a referand of the current block inside the idom's block and
     * that referand's chain to the idom, each prepended. Assumes o dominates b, so the climb
     * reaches o's entry point.
     */
    public Path findIdomPath_cheap(LBObject o, LBObject b)
	throws DominatorException
    {
	Path result = new Path();
	LBObject a, x, idom;
	
	o = entry(o);

	x = entry(b);

	idom = x.idom();

	fillIn(x, b, result);

	while (x != o) {
	    a = findParentInBlock(x, idom);
	    if (a == null) {
		// Thrown when a block has no referand in its idom's block; findIdomPath then falls back to
		// the expensive search.
		throw new DominatorException("hoppy");
	    }
	    
	    fillIn(idom, a, result);

	    x = idom;
	    idom = idom.idom();
	}

	return result;
    }


    public Path findIdomPath_offline(LBObject o, LBObject b)
    {
	Path result = new Path();
	LBObject a, x, idom;

	o = entry(o);

	x = entry(b);

	idom = x.idom();

	fillIn(x, b, result);

	int reached = 0;

	while (x != o) {
	    a = findParentInBlock(x, idom);
	    // With no parent in the idom's block, the idom itself stands in, so the path jumps
	    // straight to it and never fails.
	    if (a == null) a = idom;

	    fillIn(idom, a, result);

	    x = idom;
	    idom = idom.idom();
	}
	return result;
    }
}
