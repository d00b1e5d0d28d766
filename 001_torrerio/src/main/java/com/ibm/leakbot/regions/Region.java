/*
 * Region groups the owned objects reached from a leakroot through an owner proxy into instances of
 * a change proxy, counts those instances as they are added offline or reported online, and rates
 * the group. Keys come in through addChangeProxyInstance (seed) or addHistoricChangeProxyInstance,
 * and each one merges its change proxy into this region's and bumps the size counters.
 * computeChangeProxyInstances recomputes the instance objects from the stored keys through the
 * dominator tree. The byte and object totals, the contents, the contained views and the rank are
 * all built from that set. rank and offlineRank cache their results, with -1.0 meaning not yet
 * computed, and a size change clears the rank along the chain of parent views.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.DefaultLeakroot;
import com.ibm.leakbot.entities.ExtensionalChangeProxy;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.graph.Dominators;
import com.ibm.leakbot.graph.DominatorsHelper;
import com.ibm.leakbot.io.ObjectPrinter;
import com.ibm.leakbot.probemanager.ProbeRepository;
import com.ibm.leakbot.ranking.LeakrootMetric;
import com.ibm.leakbot.ranking.RegionMetric;
import com.ibm.leakbot.transformations.UniquelyOwnedByTransformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class Region implements RegionView {
    /**
     * Diagnostics are printed only for regions whose leakroot's root object has a class name equal
     * to the DEBUG_RANK system property.
     */
    static String DEBUG = (System.getProperty("DEBUG_RANK") == null) ? "" : System.getProperty("DEBUG_RANK");

    /**
     * One counter, guarded by the synchronized nextId, numbers both regions and their singleton
     * views, so every id handed out is distinct across the two kinds.
     */
    static int _nextId = 0;
    static synchronized int nextId() { return _nextId++; }

    /**
     * Largest current change proxy size seen across all regions. It starts at -1 and is only
     * raised, by updateMaxChangeProxySize, and relativeChangeProxySize divides by it.
     */
    static int _maxChangeProxySize = -1;
    
    final int _id;
    final RegionKey _key;
    RegionView _parentView;
    /**
     * Holds every key added, seed or historic. _containedSeedKeys holds only the seed keys, so its
     * contents always appear here too.
     */
    final List _allContainedKeys;
    final List _containedSeedKeys;
    int _initialChangeProxySize;
    int _currentChangeProxySize;
    int _numOnlineSizeUpdates;
    double _offlineRank;
    double _rank;
    /**
     * The tick records the sign of the latest size change and is set in updateTick. The trend is
     * set from outside through the inXxxTrend methods. The five shared instances are compared by
     * identity, as isTrendingGrower does.
     */
    abstract static class TickOrTrend {
	public static TickOrTrend UNKNOWN = new Unknown();
	public static TickOrTrend GROWER = new Grower();
	public static TickOrTrend SHRINKER = new Shrinker();
	public static TickOrTrend ALTERNATER = new Alternater();
	public static TickOrTrend FLATLINER = new Flatliner();
	public abstract String asNoun();
	public abstract String asGerund();
    }
    static class Unknown extends TickOrTrend {
	public String asNoun() { return "not yet probed"; }
	public String asGerund() { return "not yet probed"; }
    }
    static class Grower extends TickOrTrend {
	public String asNoun() { return "grower"; }
	public String asGerund() { return "growing"; }
    }
    static class Shrinker extends TickOrTrend {
	public String asNoun() { return "shrinker"; }
	public String asGerund() { return "shrinking"; }
    }
    static class Alternater extends TickOrTrend {
	public String asNoun() { return "alternater"; }
	public String asGerund() { return "alternating"; }
    }
    static class Flatliner extends TickOrTrend {
	public String asNoun() { return "flatliner"; }
	public String asGerund() { return "no longer changing"; }
    }
    TickOrTrend _tick = TickOrTrend.UNKNOWN;
    TickOrTrend _trend = TickOrTrend.UNKNOWN;
    /**
     * Cached totals, -1 until first computed. Nothing in this class clears them, so they keep the
     * value from the first call.
     */
    long _memoized_offlineNumObjectsContained;
    long _memoized_offlineNumBytesContained;
    int _numBuried;
    
    public void setNumBuried(int numBuried) { _numBuried = numBuried; }
    public int numBuried() { return _numBuried; }

    static int maxChangeProxySize() { return _maxChangeProxySize; }
    /**
     * Synchronized so that updates from different regions cannot lose a larger value between the
     * compare and the store.
     */
    static synchronized void updateMaxChangeProxySize(int size) {
	if (size > _maxChangeProxySize) {
	    _maxChangeProxySize = size;
	}
    }

    /**
     * A view of a single change proxy instance of the enclosing region. Its sizes and counts are
     * fixed at one or zero and its tick and trend always read as flatliner. Its text views and
     * ranks are those of the enclosing region.
     */
    class SingletonRegionView implements RegionView {
	int _id;
	LBObject _head;
	public SingletonRegionView(LBObject obj) {
	    _id = nextId();
	    _head = obj;
	}
	/**
	 * The key reuses the region's path, leakroot and owner proxy but swaps in an extensional
	 * change proxy over just this head object. op2cpPath recomputes the region's path on each
	 * call.
	 */
	public RegionKey key() {
	    RegionKey key = Region.this.key();
	    return
		new RegionKey(key.op2cpPath(),key.leakroot(),key.ownerProxy(),new ExtensionalChangeProxy(_head));    
	}
	public RegionView parentView() { return Region.this; }
	public int numBuried() { return 0; }
	public int id() { return _id; }
	public int numberOfHistoricChangeProxyInstances() { return 1; } 
	public int viewSize() { return 0; }
	public String rootView(ObjectPrinter op) { return Region.this.rootView(op); }
	public String ownerProxyView(ObjectPrinter op) { return Region.this.ownerProxyView(op); }
	public String changeProxyView(ObjectPrinter op) { return Region.this.changeProxyView(op); }
	public double offlineRank() { return Region.this.offlineRank(); }
	public double rank() { return Region.this.rank(); }
	public int initialChangeProxySize() { return 1; }
	public int currentChangeProxySize() { return 1; }
	public double changeProxySizeDelta() { return 0.0; }
	public double relativeChangeProxySize() { return 0.0; }
	public int numOnlineSizeUpdates() { return 0; } 
	public String tickNoun() { return TickOrTrend.FLATLINER.asNoun(); }
	public String tickGerund() { return TickOrTrend.FLATLINER.asGerund(); }
	public String trendNoun() { return TickOrTrend.FLATLINER.asNoun(); }
	public String trendGerund() { return TickOrTrend.FLATLINER.asGerund(); }
	public boolean isTrendingGrower() { return false; }
	public void invalidatePrecomputedRank() {}
	/**
	 * _gotFirst starts true, so hasNext is false from the start and the iterator yields nothing.
	 */
	public Iterator containedRegions() { 
	    return new Iterator() {
		boolean _gotFirst = true;
		public boolean hasNext() { return ! _gotFirst; }
		public Object next() { return null; }
		public void remove() { throw new UnsupportedOperationException(); }
	    };
	}
	/**
	 * Counts the objects dominated by the head, using the same DominatorsHelper flags as
	 * Region.offlineNumObjectsContained, plus the elided objects recorded for the head.
	 */
	public long offlineNumObjectsContained() {
	    return DominatorsHelper.numDominatedBy(
		Region.this.key().leakroot().bot().graphAnalyses().getDominators(),
                _head,true,false,true,true) + _head.getElidedOwnershipSummary().numElidedObjectsContained();
	}
	public long offlineNumBytesContained() {
	    return DominatorsHelper.dataStructureSize(
		Region.this.key().leakroot().bot().graphAnalyses().getDominators(),
		_head,false) + _head.getElidedOwnershipSummary().numElidedBytesContained();
	}
    }
    /**
     * The instance set is computed once, when the iterator is created. Each next wraps one
     * instance in a new SingletonRegionView, so view ids are drawn lazily as the caller advances.
     */
    public Iterator containedRegions() {
	return
	    new Iterator() {
		Iterator _underlying = Region.this.computeChangeProxyInstances().iterator();
		public boolean hasNext() { return _underlying.hasNext(); }
		public Object next() {
		    LBObject n = (LBObject)_underlying.next();
		    return new SingletonRegionView(n);
		}
		public void remove() { throw new UnsupportedOperationException(); }
	    };
    }
    
    /**
     * Clearing the rank here also clears it on the new parent, because invalidatePrecomputedRank
     * walks upward from this region.
     */
    void encloseInView(RegionView view) {
	_parentView = view;
	invalidatePrecomputedRank();
    }

    /**
     * A new region is its own parent view, and -1 marks each cached rank and size as not yet
     * computed.
     */
    public Region(RegionKey key) {
        _id = nextId();
	_key = key;
	_parentView = this;
	_allContainedKeys = new ArrayList();
	_containedSeedKeys = new ArrayList();
	_offlineRank = -1.0; 
	_rank = -1.0;
	_initialChangeProxySize = 0;
	_currentChangeProxySize = 0;
	_numOnlineSizeUpdates = 0;
	_memoized_offlineNumObjectsContained = -1;
	_memoized_offlineNumBytesContained = -1;
	_numBuried = 0;
    }

    public int id() {
        return _id;
    }
    
    public RegionView parentView() {
	return _parentView;
    }

    /**
     * Only the online rank is reset; the offline rank stays cached. The walk upward stops at a
     * region whose parent view is itself.
     */
    public void invalidatePrecomputedRank() {

	_rank = -1.0;
	if (parentView() != this) {
	    parentView().invalidatePrecomputedRank();
	}
    }

    /**
     * Seed keys sit in both lists, so the difference counts the historic keys: two seeds and three
     * historics give 5 - 2 = 3.
     */
    public int numberOfHistoricChangeProxyInstances() {
	return _allContainedKeys.size() - _containedSeedKeys.size();
    }

    /**
     * Zero maps to flatliner, a positive delta to grower and a negative delta to shrinker.
     * addChangeProxyInstances passes its howMany here.
     */
    void updateTick(int delta) {
	if (delta == 0) {
	    _tick = TickOrTrend.FLATLINER;
	}
	else if (delta > 0) {
	    _tick = TickOrTrend.GROWER;
	}
	else {
	    _tick = TickOrTrend.SHRINKER;
	}
    }
    public void inAlternaterTrend() { _trend = TickOrTrend.ALTERNATER; }
    public void inGrowerTrend() { _trend = TickOrTrend.GROWER; }
    public void inShrinkerTrend() { _trend = TickOrTrend.SHRINKER; }
    public void inFlatlinerTrend() { _trend = TickOrTrend.FLATLINER; }
    public boolean isTrendingGrower() { return _trend == TickOrTrend.GROWER; }
    public String tickNoun() { return _tick.asNoun(); }
    public String tickGerund() { return _tick.asGerund(); }
    public String trendNoun() { return _trend.asNoun(); }
    public String trendGerund() { return _trend.asGerund(); }


    /**
     * An online report bumps only the online update counter. An offline addition adds one to the
     * initial size, however large howMany is. Example: two offline adds of 1 give current 2 and
     * initial 2; an online report of 3 then gives current 5, initial 2 and one online update.
     */
    public void addChangeProxyInstances(boolean online, int howMany) {
	updateTick(howMany);
	_currentChangeProxySize += howMany;
	updateMaxChangeProxySize(currentChangeProxySize());
	invalidatePrecomputedRank();
	if (online) {
	    ++_numOnlineSizeUpdates;
	}
	else {
	    ++_initialChangeProxySize;
	}
    }
	
    /**
     * Seed keys are also the only keys that generateChangeDetectors uses.
     */
    public void addChangeProxyInstance(RegionKey key) {
	addOwnedObjects(key);
	_containedSeedKeys.add(key);
    }

    public void addHistoricChangeProxyInstance(RegionKey key) {
	addOwnedObjects(key);
    }
    
    /**
     * Counts the key as one offline instance and lets this region's change proxy evolve with the
     * key's change proxy. It then stores the key so that the instances can be recomputed later.
     */
    void addOwnedObjects(RegionKey key) {
	addChangeProxyInstances(false,1);
	key().changeProxy().evolve(key.changeProxy());
	_allContainedKeys.add(key);
        if (key().leakroot().rootObject().instanceOf().name().equals(DEBUG)) {
            System.err.println("ADD CPI "+key.changeProxy().proxyClass());
        }
    }

    public int currentChangeProxySize() {
	return _currentChangeProxySize;
    }

    public int initialChangeProxySize() {
	return _initialChangeProxySize;
    }
    
    /**
     * Share of the largest size across all regions: a current size of 3 with a maximum of 6 gives
     * 0.5.
     */
    public double relativeChangeProxySize() {
	return ((double) currentChangeProxySize()) / ((double) maxChangeProxySize());
    }
    
    /**
     * Growth relative to the offline start: initial 2 and current 5 give 5/2 - 1 = 1.5. With no
     * offline additions it reports 0.0 instead of dividing by zero.
     */
    public double changeProxySizeDelta() {
	if (_initialChangeProxySize == 0) {
	    return 0.0;
	}
	else {
	    double c = (double) currentChangeProxySize();
	    double i = (double) _initialChangeProxySize;
	    return (c / i) - 1.0;
	}
    }

    public int numOnlineSizeUpdates() {
	return _numOnlineSizeUpdates;
    }
    
    public RegionKey key() {
	return _key;
    }

    public int viewSize() { return 1; }
    
    public String rootView(ObjectPrinter op) {
	return key().leakroot().toString(op);
    }

    public String ownerProxyView(ObjectPrinter op) {
        return key().ownerProxy().toString(op);
    }

    public String changeProxyView(ObjectPrinter op) {
	return key().changeProxy().toString(op,false);
    }

    /**
     * Marks C, B and D live on the shared graph objects. computeOfflineRank2 sets them and clears
     * them again through its touched set.
     */
    void setAsEntryOfChangeProxy(LBObject obj) {
	obj.setMarkC();
    }
    boolean isEntryOfChangeProxy(LBObject obj) {
	return obj.isMarkedC();
    }
    void setAsChangeProxyOrUnder(LBObject obj) {
	obj.setMarkB();
    }
    boolean isChangeProxyOrUnder(LBObject obj) {
	return obj.isMarkedB();
    }
    void setAsOnPathToChangeProxy(LBObject obj) {
	obj.setMarkD();
    }
    boolean isOnPathToChangeProxy(LBObject obj) {
	return obj.isMarkedD();
    }
    
    /**
     * For each stored key, the path from the leakroot root is recomputed and its change proxy
     * object is found. The HashSet drops repeats, and the set is passed through
     * DominatorsHelper.removeDominated before it is returned.
     */
    Set computeChangeProxyInstances() { 
	Iterator iter = _allContainedKeys.iterator();
	Set instances = new HashSet();
	while (iter.hasNext()) {
	    RegionKey key = (RegionKey)iter.next();
	    LBObject iti = DefaultLeakroot.findChangeProxy(key.op2cpPath());
	    instances.add(iti);
	}
	DominatorsHelper.removeDominated(instances);
	return instances;
    }

    /**
     * Sums, over the instances, the dominated data-structure size plus the elided bytes recorded
     * on each instance. The result is computed once and cached.
     */
    public long offlineNumBytesContained() {
	if (_memoized_offlineNumBytesContained == -1L) {
	    long sum = 0L;
	    Dominators dom =
		key().leakroot().bot().graphAnalyses().getDominators();
	    Iterator iter = computeChangeProxyInstances().iterator();
	    while (iter.hasNext()) {
		LBObject obj = (LBObject)iter.next();
		sum =
		sum + DominatorsHelper.dataStructureSize(dom,obj,false) + obj.getElidedOwnershipSummary().numElidedBytesContained();
	    }
	    _memoized_offlineNumBytesContained = sum;
	}
	return _memoized_offlineNumBytesContained;
    }

    /**
     * Follows the same pattern as the byte total, counting dominated objects plus elided objects
     * for each instance.
     */
    public long offlineNumObjectsContained() {
        if (_memoized_offlineNumObjectsContained != -1L) {
            return _memoized_offlineNumObjectsContained;
        }
        else {
            long sum = 0L;
            Dominators dom = key().leakroot().bot().graphAnalyses().getDominators();
            Iterator iter = computeChangeProxyInstances().iterator();
            while (iter.hasNext()) {
                LBObject obj = (LBObject)iter.next();
                sum =
                    sum + DominatorsHelper.numDominatedBy(dom,obj,true,false,true,true) + obj.getElidedOwnershipSummary().numElidedObjectsContained();
            }
            _memoized_offlineNumObjectsContained = sum;
	    return sum;
        }
    }

    /**
     * First appends every object the ownership transformation reports for each instance, including
     * dead ones, then every object on every key's path. Path objects are deduplicated among
     * themselves but may repeat objects already listed.
     */
    Iterator regionContents() { 
	final List all = new ArrayList();
	Iterator iter = computeChangeProxyInstances().iterator();
	while (iter.hasNext()) {
	    LBObject iti = (LBObject)iter.next();
	    UniquelyOwnedByTransformation.sharedInstance().uniquelyOwnedByIncludingDead(
		key().leakroot().bot(),
		iti,
		new LBObjectHandler() {
		    public boolean handle(LBObject obj) {
			all.add(obj);
			return false;
		    }});		     
	}
	Set set = new HashSet();
	Iterator iter2 = _allContainedKeys.iterator();
	while (iter2.hasNext()) {
	    RegionKey key = (RegionKey)iter2.next();
	    Path path = key.op2cpPath();
	    Iterator iter3 = path.iterator();
	    while (iter3.hasNext()) {
		set.add((LBObject)iter3.next());
	    }
	}
	all.addAll(set);
	return all.iterator(); 
    }
    
    /**
     * Rates the region's contents with a metric that accepts every object, scales by the parent
     * view's size and treats only the computed instances as part of the change proxy. The
     * never-further handler answers false for every object.
     */
    private double computeOfflineRank() {
	final Set changeProxyInstances = computeChangeProxyInstances();
	LBObjectHandler inChangeProxy =
	    new LBObjectHandler() {
		public boolean handle(LBObject obj) {
		    return changeProxyInstances.contains(obj);
		}
	    };
	LBObjectHandler neverFurtherHandler = 
	    new LBObjectHandler() {
		public boolean handle(LBObject obj) { return false; }
	    };
	LeakrootMetric metric = 
	    new LeakrootMetric(
		regionContents(),
		new LBObjectHandler() {
		    public boolean handle(LBObject obj) {
                        return true;
		    }
		},
		parentView().viewSize(),inChangeProxy,neverFurtherHandler);
	return metric.rate(key().leakroot().bot(),key().leakroot().rootObject());
    }

    private double computeOfflineRank2() {
	// find the depth of the shallowest instance of the change proxy

	// mark the change proxy instances, the objects under them within the
	// same entry point, and the entry points of change proxy instances;
	// also mark the objects on the paths from the owner

	// rate the owned objects using these marks, then clear the marks

	int minDepth = Integer.MAX_VALUE;
	// Each object that gets any of the three marks is recorded here so that the final loop clears
	// exactly those marks; otherwise the marks would stay on the shared objects.
	final Set touchedMarks = new HashSet();
	final Dominators dom = key().leakroot().bot().graphAnalyses().getDominators();
	final Set changeProxyInstances = computeChangeProxyInstances();
	// -- mark CPIs and entry points, keeping track of min depth and touched marks
	{
	    Iterator iter = changeProxyInstances.iterator();
	    while (iter.hasNext()) {
		LBObject cpi = (LBObject)iter.next();
		int depth = dom.domTreeDepth(cpi);
                if (key().leakroot().rootObject().instanceOf().name().equals(DEBUG)) {
                    System.err.println("CPI "+cpi.instanceOf());
                }
		// minDepth ends as the smallest dominator tree depth among the instances. With depths 4, 7
		// and 5 it is 4, and inRegion uses it to bound which entry points may still hold region
		// objects.
		if (depth < minDepth) {
		    minDepth = depth;
		}
		LBObject entryPointOfCPI = cpi.getEntryPoint();
		setAsEntryOfChangeProxy(entryPointOfCPI);
		setAsChangeProxyOrUnder(cpi);
		touchedMarks.add(cpi);
		touchedMarks.add(cpi.getEntryPoint()); // may or may not be dominated by me
		// An instance that is its own entry point gets no walk; only its own marks are set.
		if (cpi.isEntryPoint()) {
		    continue;
		}
		// Depth-first walk from the instance that marks with B every referenced object sharing the
		// instance's entry point. Objects behind other entry points are left unmarked.
		Stack bfsStack = new Stack();
		bfsStack.push(cpi);
		do {
		    LBObject onPathObj2 = (LBObject)bfsStack.pop(); 
		    int numRefs2 = onPathObj2.numRefs();
		    for (int i2 = 0; i2 < numRefs2; ++i2) {
			LBObject refObj = onPathObj2.ref(i2);
			if (refObj.getEntryPoint() == entryPointOfCPI) {
			    bfsStack.push(refObj);
			    setAsChangeProxyOrUnder(refObj);
			    touchedMarks.add(refObj);
			}
		    }
		} while (! bfsStack.isEmpty());		    
	    }
	}
	// -- mark all objects on the paths, recording them as touched
	{
	    Iterator iter = _allContainedKeys.iterator();
	    while (iter.hasNext()) {
		RegionKey key = (RegionKey)iter.next();
		Path path = key.op2cpPath();
		Iterator iter2 = path.iterator();
		while (iter2.hasNext()) {
		    LBObject onPathObj = (LBObject)iter2.next();
		    setAsOnPathToChangeProxy(onPathObj);
		    touchedMarks.add(onPathObj);
		}
	    }
	}
	// -- apply the metric
	final int minDepth1 = minDepth;
	// An object belongs to the region if it carries B or D. Otherwise, if its entry point is an
	// instance's entry point, it belongs only when that entry point is itself B-marked. Otherwise,
	// if its entry point lies at least as deep as the shallowest instance, it belongs when
	// isDominatedByMarkedObject finds it. In every other case it is outside.
	LBObjectHandler inRegion = 
	    new LBObjectHandler() {
		public boolean handle(LBObject obj) {		    
		    LBObject entryPoint = obj.getEntryPoint();
		    boolean ret;
		    if (isChangeProxyOrUnder(obj) || isOnPathToChangeProxy(obj)) {
			ret = true;
		    }
		    else if (isEntryOfChangeProxy(entryPoint)) {
			if (isChangeProxyOrUnder(entryPoint)) {
			    ret = true;
			}
			else {
			    ret = false;
			}
		    }
		    else if (dom.domTreeDepth(entryPoint) >= minDepth1) {
			ret = isDominatedByMarkedObject(obj);
		    }
		    else {
			ret = false;
		    }
		    return ret;
		}
	    };
	LeakrootMetric metric;
	// With a valid owned-object cache, the metric walks the cached owned objects and is told which
	// ones are instances. Otherwise a stack trace and the root object are printed to standard
	// error and the two-argument metric is used.
	if (key().leakroot().hasValidOwnedObjectCache()) {
	    LBObjectHandler inChangeProxy =
		new LBObjectHandler() {
		    public boolean handle(LBObject obj) {
			return changeProxyInstances.contains(obj);
		    }
		};
	    LBObjectHandler neverFurtherHandler = 
		new LBObjectHandler() {
		    public boolean handle(LBObject obj) { return false; }
		};
	    metric = new LeakrootMetric(
		key().leakroot().ownedObjectCache().iterator(),
		inRegion,
		parentView().viewSize(),
		inChangeProxy,
		neverFurtherHandler);
	}
	else {
	    new RuntimeException().printStackTrace();
	    System.err.println("B "+key().leakroot().rootObject());
	    metric = new LeakrootMetric(inRegion,parentView().viewSize());
	}
	// Rating must happen before the marks are cleared, because inRegion reads them during rate.
	double ret = metric.rate(key().leakroot().bot(),key().leakroot().rootObject());
	// -- clear the marks
        Iterator iter2 = touchedMarks.iterator();
	while (iter2.hasNext()) {
	    LBObject obj = (LBObject)iter2.next();
	    obj.clearMarkB();
	    obj.clearMarkC();
	    obj.clearMarkD();
	}
	return ret;

    }

    /**
     * Walks the immediate dominator chain of obj through DominatorsHelper.idomIterator. The
     * handler returns true at the first object whose immediate dominator is a C-marked entry
     * point. It sets yup if that dominator is B-marked or, failing that, if any referand of the
     * object is B-marked. For other objects it returns false and leaves yup alone.
     */
    boolean isDominatedByMarkedObject(LBObject obj) {
	class Handler implements LBObjectHandler {			      
	    boolean yup = false;
	    public boolean handle(LBObject obj) {
		if (isEntryOfChangeProxy(obj.idom())) {
		    if (isChangeProxyOrUnder(obj.idom())) {
			yup = true;
			return true;
		    }
		    else {
			Iterator iter2 = obj.referands();
			while (iter2.hasNext()) {
			    LBObject r = (LBObject)iter2.next();
			    if (isChangeProxyOrUnder(r)) {
				yup = true;
				break;
			    }
			}
			return true;
		    }
		}		    
		return false;
	    }
	}
	Handler hndlr = new Handler();
	DominatorsHelper.idomIterator(obj,hndlr);
	return hndlr.yup;
    }
    
    /**
     * Computed with computeOfflineRank on the first call, since -1.0 means not yet computed.
     */
    public double offlineRank() {
	if (_offlineRank == -1.0) {
	    _offlineRank = computeOfflineRank();
	}
	return _offlineRank;
    }
    
    /**
     * Passes this region and its offline rank to RegionMetric. Unlike offlineRank, this value is
     * reset by invalidatePrecomputedRank.
     */
    public double rank() {
	if (_rank == -1.0) {
	    _rank = RegionMetric.sharedInstance().rate(this,offlineRank());
	}
	return _rank;
    }

    /**
     * Builds one addition detector per seed key from the owner proxy and the change proxy instance
     * found on the key's path. A detector whose total containment size is zero is not registered.
     */
    public void generateChangeDetectors(ProbeRepository repository) {
	Iterator iter = _containedSeedKeys.iterator();
	while (iter.hasNext()) {
	    RegionKey key = (RegionKey)iter.next();
	    Path path = key.op2cpPath();
	    LBObject ownerProxy = DefaultLeakroot.findTraversalOwnerProxy(path);
	    LBObject instanceOfChangeProxy = DefaultLeakroot.findChangeProxy(path);
	    AdditionRegionChangeDetector changeDetector = 
                new AdditionRegionChangeDetector(this,path,ownerProxy,instanceOfChangeProxy);
	    if (changeDetector.totalContainmentSize() > 0) {
		repository.registerChangeDetector(changeDetector);
	    }
	}
    }

    /**
     * Hashes only the owner proxy while equals also compares the change proxy, so equal regions
     * always share a hash code. The region id and counts play no part.
     */
    public int hashCode() {
	return key().ownerProxy().hashCode();
    }

    public boolean equals(Object obj) {
	return (obj instanceof Region) && equals((Region)obj);
    }

    public boolean equals(Region ohert) {
	return
	    key().ownerProxy().equals(ohert.key().ownerProxy()) &&
	    key().changeProxy().equals(ohert.key().changeProxy());
    }
}
