package com.ibm.leakbot.entities;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.graph.DominatorException;
import com.ibm.leakbot.graph.Dominators;
import com.ibm.leakbot.graph.DominatorsHelper;
import com.ibm.leakbot.io.ObjectPrinter;
import com.ibm.leakbot.probemanager.DefaultProbeRepositoryImpl;
import com.ibm.leakbot.probemanager.ProbeRepository;
import com.ibm.leakbot.ranking.LeakrootMetric;
import com.ibm.leakbot.regions.MultiRegionSummary;
import com.ibm.leakbot.regions.NewRegionEvent;
import com.ibm.leakbot.regions.NewRegionViewEvent;
import com.ibm.leakbot.regions.Path;
import com.ibm.leakbot.regions.RCDUpdateDetectedEvent;
import com.ibm.leakbot.regions.RCDUpdateDetectedHandler;
import com.ibm.leakbot.regions.Region;
import com.ibm.leakbot.regions.RegionKey;
import com.ibm.leakbot.regions.RegionKeyFactory;
import com.ibm.leakbot.regions.RegionView;
import com.ibm.leakbot.transformations.LBObjectFilter;
import com.ibm.leakbot.transformations.LeakrootCandidatesTransformation;
import com.ibm.leakbot.transformations.LeakrootHandler;
import com.ibm.leakbot.transformations.UniquelyOwnedByTransformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A simple class to encapsulate "leakroots", 
 * candidate problematic objects.
 * 
 *
 */
public class DefaultLeakroot implements Leakroot, RCDUpdateDetectedHandler {

	/** Name of the root class whose region key generation is traced. */
	String DEBUG = 
		(System.getProperty("DEBUG_RANK")==null)?"":System.getProperty("DEBUG_RANK");


	/**
	 * Accepts unmarked objects whose class is the change-proxy class of some region, so objects
	 * already used for seed regions are excluded.
	 */
	class PossibleHistoricChangeProxyFilter 
		implements LBObjectFilter, PossibleHistoricChangeProxySet {

		final HashSet _changeProxyTypes;


		PossibleHistoricChangeProxyFilter(Collection regions) {
			_changeProxyTypes = new HashSet();
			for (java.util.Iterator i = regions.iterator(); i.hasNext();) {
				Region r = (Region)i.next();
				_changeProxyTypes.add(r.key().changeProxy());	
			}
		}

		public boolean isPossibleChangeProxy(LBClass changeProxyType) {
			return _changeProxyTypes.contains(changeProxyType);
		}

		public boolean handle(Dominators doms, Set setAbove, LBObject obj) {
			return !obj.isMarked() && isPossibleChangeProxy(obj.instanceOf());
		}
	}

	/**
	 * Matches exactly one change-proxy class, compared by identity.
	 */
	class PossibleHistoricChangeProxy implements PossibleHistoricChangeProxySet {

		final LBClass _changeProxyType;

		PossibleHistoricChangeProxy(LBClass changeProxyType) {
			_changeProxyType = changeProxyType;
		}

		public boolean isPossibleChangeProxy(LBClass changeProxyType) {
			return _changeProxyType == changeProxyType;
		}

	}

	public void gatherLockdowns(ArrayList set) {
		_probeRepository.gatherLockdowns(set);
	}

	/** A repository of the probes of this leakroot's regions. */
	final ProbeRepository _probeRepository;

	final Leakbot _bot;
	final LBObject _rootObject;
	final int _index;
	double _currentMetric;
	final Collection _regions;
	final List _views;

	public Leakbot bot() { return _bot; }

	/**
	 * Shared by all leakroots; nextLeakrootIndex is synchronized so concurrent constructors never
	 * get the same index.
	 */
	static int _leakrootIndexGenerator = 0;

	static synchronized int nextLeakrootIndex() {
		return (_leakrootIndexGenerator++);
	}

	Path findIdomPath(LBObject entryPoint, LBObject root) {
		Path p = null;

		try {
			p = bot().graphAnalyses().getDominators().findIdomPath(entryPoint, root);
		} catch ( DominatorException de ) {
			System.err.println("internal error: "+de);
		}
		return p;
	}

	RegionKey generateSeedRegionKey(LBObject topOfRegion) {
		return generateRegionKey(topOfRegion, EmptyPossibleHistoricChangeProxySet.sharedInstance(), RegionKey.seedRegionKeyFactory());
	}

	RegionKey generateHistoricRegionKey(LBObject upperBoundObj, PossibleHistoricChangeProxySet changeProxyTypes) {
		return generateRegionKey(upperBoundObj, changeProxyTypes, RegionKey.historicRegionKeyFactory());
	}

	/**
	 * Returns null for stack-root objects, unreachable tops and empty idom paths; registerRegion
	 * and lookupRegion ignore null keys.
	 */
	RegionKey generateRegionKey(LBObject topOfRegion, PossibleHistoricChangeProxySet changeProxyTypes, RegionKeyFactory factory) {
		Path shortPath = null;

		// Objects on a stack root get no region
		if (topOfRegion.isOnStackRoot())	
			{
			if (rootObject().instanceOf().name().equals(DEBUG))
				System.err.println("RK NULL3 "+topOfRegion.instanceOf());	
			return null;
			}

		// Path runs from this leakroot's root object down to topOfRegion.
		shortPath = findIdomPath(rootObject(), topOfRegion);

		if (shortPath == null)
			{
			if (rootObject().instanceOf().name().equals(DEBUG))
				System.err.println("RK NULL2 "+topOfRegion.instanceOf());	
			return null;
			}
		else if (shortPath.size() <= 0)
			{
			if (rootObject().instanceOf().name().equals(DEBUG))
				System.err.println("RK NULL1 "+topOfRegion.instanceOf());	

			return null;
			}

		LBObject changeProxy = 
			DefaultLeakroot.findChangeProxy(shortPath);

		LBObject ownerProxy = 
			findRegionOwnerProxy(shortPath, changeProxyTypes, changeProxy.instanceOf());

		if (ownerProxy == null || changeProxy == null)
			{
			if (rootObject().instanceOf().name().equals(DEBUG))
				System.err.println("RK NULL0" +" "+topOfRegion.instanceOf()+ " "+  (ownerProxy==null)
				+ " " + (changeProxy==null)
				+ (ownerProxy==rootObject())
				);
			return null;
			}
		else	
			return (factory.create(shortPath, this, ownerProxy, changeProxy)); 
	}

	/**
	 * Iterates over objects uniquely owned by this leakroot, and
	 * collects those for which <code>isOnFringe</code> holds.
	 * <br>
	 *
	 *	@return a <code>Set</code> of <code>LBObject</code>
	 *			on the fringe, sorted by dominator tree depth.
	 */
	Set findOnFringers() {
		class Handler implements LBObjectHandler {
			/**
			 * Orders by ascending dominator-tree depth. Distinct objects never compare as 0, so
			 * objects at equal depth are all kept instead of collapsing.
			 */
			TreeSet set = new TreeSet( new Comparator() {
				public int compare(Object o1, Object o2) {
					LBObject obj1 = (LBObject)o1;
					LBObject obj2 = (LBObject)o2;
					if (obj1 == obj2) {
						return 0;
					}
					if (bot().graphAnalyses().getDominators().domTreeDepth(obj1) 
						< bot().graphAnalyses().getDominators().domTreeDepth(obj2)) {
						return -1;
					}
					else {
						return 1;
					}
				}

				public boolean equals(Object o) {
					return false;
				}
			} );
			
			public boolean handle(LBObject entityObject) {
				if (entityObject.isOnFringe()) {
					set.add(entityObject);
				}
				// Returning false lets the traversal continue over every owned object.
				return false;
			}
		}

		Handler h = new Handler();

		UniquelyOwnedByTransformation.sharedInstance().uniquelyOwnedBy(bot(), rootObject(), h);

		return h.set;
	}


	/**
	 * Fringe objects are visited shallowest first, so a marked object is seen before deeper
	 * objects checked against it.
	 */
	public int generateRegions() {
		Set fringeSet = findOnFringers();
		HashMap regionMap = new HashMap();

		for (java.util.Iterator i = fringeSet.iterator(); i.hasNext();) {
			LBObject fringe = (LBObject) i.next();

			// Skip fringe objects already covered by a region
			if (fringe.isMarked())
				continue;

			if (dominatedByMarkedObject(fringe)) {
				continue;
			}

			// Marked before regions are built, so later fringe objects under this one are skipped.
			fringe.setMark();

			boolean result = false;
			int refCount = 0;

			// An array of objects yields regions for its newest-generation elements
			if (fringe.isArrayOfObjects()) {
				// Only an array with at least one newest-generation element yields regions; an
				// array without one is marked but produces no region.
				refCount = fringe.numRefs();

				for (int idx = 0; idx < refCount; idx++) {
					LBObject refObj = fringe.ref(idx);

					if ((refObj != null) && (refObj.isFromNewestGeneration())) {
						result = (true);
						break;
					}
				}
			}

			if (result) {
				for (int i2 = 0; i2 < refCount; i2++) {
					LBObject refObj = fringe.ref(i2);

					if (refObj != null && 
							!refObj.isMarked() &&
							refObj.isFromNewestGeneration() &&
							dominatedByMarkedObject(refObj)) {
						refObj.setMark();
						registerRegion(regionMap,
								generateSeedRegionKey(refObj));
					}
				}
				
			} else if (!fringe.isArrayOfObjects()) { // the region rooted in the fringe object itself

				registerRegion(regionMap,
							generateSeedRegionKey(fringe));
			}
		}
		
		// Now find out who currently owns
		// the fringe objects under all of our regions

		_regions.addAll(regionMap.values());
		// Must follow seed region creation: the historic filter skips objects marked while
		// seeding.
		findHistoricFringe(regionMap);
		findRegionViews(_regions, _views);
	
		// Views are built before the probe repository is told analysis is finished.
		_probeRepository.finishedAnalysis();
		return numRegions();
	}

	public void finishRegionGeneration(double maxRegionRank) {
		// Pruning happens before events are delivered, so dropped views are never announced.
		pruneLowRankedRegions(REGION_VIEW_RANK_THRESHOLD, maxRegionRank, _views);

		for (java.util.Iterator i = _views.iterator(); i.hasNext(); ) {
			new NewRegionViewEvent((RegionView) i.next()).deliver();
		}
	}

	public RegionView findRegionWithMaxRank() {
		return findRegionWithMaxRank(_views);
	}

	public boolean hasValidOwnedObjectCache() { return _ownedObjectCache != null; }
	public Set ownedObjectCache() { return _ownedObjectCache; }

	/**
	 * Cached set of objects owned by this Leakroot, only
	 * set while regions are being ranked.
	 */
	Set _ownedObjectCache = null;


	/** Rank thresholds, overridable by system properties. */

	public static final double LEAKROOT_RANK_THRESHOLD;

	public static final double REGION_RANK_THRESHOLD;

	public static final double REGION_VIEW_RANK_THRESHOLD;

	static {
		// The DEFAULT constants below are compile-time constants, so using them here before their
		// declaration is legal.
		double maxLeakrootRankThreshold = DefaultLeakroot.DEFAULT_LEAKROOT_RANK_THRESHOLD;
		double maxRegionRankThreshold = DefaultLeakroot.DEFAULT_REGION_RANK_THRESHOLD;
		String str = System.getProperty("THRESHOLD");
		if (str != null) {
			// An unparseable property value silently keeps the default.
			try 
				{ maxLeakrootRankThreshold = Double.parseDouble(str); }
			catch (NumberFormatException e) 
				{  }
		}
		str = System.getProperty("REGION_RANK_THRESHOLD");
		if (str != null) {
			try 
				{ maxRegionRankThreshold = Double.parseDouble(str); }
			catch (NumberFormatException e) 
				{  }
		}

		LEAKROOT_RANK_THRESHOLD = maxLeakrootRankThreshold;
		// Views share the region threshold; DEFAULT_REGION_VIEW_RANK_THRESHOLD is not read here.
		REGION_RANK_THRESHOLD = 
		REGION_VIEW_RANK_THRESHOLD = maxRegionRankThreshold; 
	}

	static final double DEFAULT_LEAKROOT_RANK_THRESHOLD = 0.3;
	static final double DEFAULT_REGION_RANK_THRESHOLD = 0.5;

	static final double DEFAULT_REGION_VIEW_RANK_THRESHOLD = 
		DEFAULT_REGION_RANK_THRESHOLD; 

	static final double DEFAULT_REGION_RANK_RELATIVE_THRESHOLD = 0.1;

	RegionView findRegionWithMaxRank(Collection rankable) {
		// Starting at 0 means views ranked 0 or below are never returned; an empty collection
		// yields null, and ties keep the first view.
		double max = 0.0D;
		RegionView maxRegion = null;

		// Populate the ownedObjectCache for the duration of ranking
		//
		{
		// hasValidOwnedObjectCache is true only while this loop ranks the views.
		_ownedObjectCache = UniquelyOwnedByTransformation.sharedInstance().uniquelyOwnedBy(bot(), rootObject(), false, false);
		}

		for (java.util.Iterator i = rankable.iterator(); i.hasNext(); ) {
			final RegionView region = (RegionView)i.next();
			final double rank = region.rank();
			if (rank > max) {
				max = rank;
				maxRegion = region;
			}
		}

		// Free the ownedObjectCache
		//
		{
		_ownedObjectCache = null;
		}

		return maxRegion;
	}

	/*
	 *	This filter is used to weed out
	 *	low influence occurrences of probable memory leaks:
	 *	views ranked at or below the absolute minimum, or
	 *	too low relative to the maximum rank, are removed.
	 */
	void pruneLowRankedRegions(double minimumAbsoluteRegionRank, double maximumLocalRegionRank, Collection regionViews) {
		class Handler {

			final double maximumLocalRegionRank;
			final double minimum;

			Handler(double minimumAbsoluteRank, double maximumRelRegionRank) {
				maximumLocalRegionRank = maximumRelRegionRank;
				minimum = minimumAbsoluteRank;
			}

			boolean handle(final RegionView region) {
				final double rank = region.rank();
				// Example: with a maximum of 2.0, rank 0.2 gives 0.1 and is removed, while rank
				// 0.25 gives 0.125 and stays if above the absolute minimum. A maximum of 0 or
				// below disables the relative test.
				if (rank <= minimum || (
						maximumLocalRegionRank > 0.0D &&
						rank/maximumLocalRegionRank <= DEFAULT_REGION_RANK_RELATIVE_THRESHOLD
						)) {
					return true;
				} else
					return false;
			}

		}
		
		Handler h = 
			new Handler(minimumAbsoluteRegionRank, maximumLocalRegionRank);

		for (Iterator i = regionViews.iterator(); i.hasNext(); ) {
			final RegionView v = (RegionView)i.next();

			if (h.handle(v)) {
				// Removes through the iterator, so the passed collection shrinks in place.
				i.remove();
			}
		}

	}

	void findRegionViews(Collection regions, List summaryList) {

		for (java.util.Iterator i = regions.iterator(); i.hasNext(); ) {
			final Region region = (Region)i.next();
			final MultiRegionSummary summ = new MultiRegionSummary(region.key());
			MultiRegionSummary entry;

			// Lookup uses MultiRegionSummary.equals, so regions with equal summaries share one
			// entry; the search is linear per region.
			if (summaryList.contains(summ)) {
				entry = (MultiRegionSummary)summaryList.get(summaryList.indexOf(summ));
			} else {
				entry = summ;
				summaryList.add(summ);
			}

			entry.addRegion(region);

		}
	}

	void findHistoricFringe(Map regions) {

		final UniquelyOwnedByTransformation transform =
			UniquelyOwnedByTransformation.sharedInstance();

		final PossibleHistoricChangeProxyFilter possibleChangeProxies = 
			new PossibleHistoricChangeProxyFilter(regions.values()
		);


		// Rows are unmarked owned objects whose class matches some region's change-proxy class.
		LBObjectSet obsolete = transform.uniquelyOwnedBy(
			bot(), rootObject(), possibleChangeProxies);

		int numObsolete = obsolete.getRowCount();

		for (int i = 0; i < numObsolete; ++i) {
			final RegionKey changeProxy =
				generateHistoricRegionKey(
					obsolete.getLBObject(i), possibleChangeProxies);

			Region updatedRegion = lookupRegion(regions, changeProxy);
			// Historic keys that match no region from the seed pass are dropped.
			if (updatedRegion != null) {
				updatedRegion.addHistoricChangeProxyInstance(changeProxy);
			}
		}

	}

	public int numRegions() { return _regions.size(); }
	public Iterator regions() { return _regions.iterator(); }

	public int numViews() { return _views.size(); }
	public Iterator views() { return _views.iterator(); }

	public int numRegionChangeDetectors() { return _probeRepository.numRegionChangeDetectors(); }

	public int numTraversals() { return _probeRepository.numTraversals(); }

	Region lookupRegion(Map regionsByKey, RegionKey key) {
		if (key == null)
			return null;
		else
			return (Region)regionsByKey.get(key);
	}

	void registerRegion(Map regionsByKey, RegionKey key) {
		if (key == null)
			return;

		Region region = lookupRegion(regionsByKey, key);

		// NewRegionEvent is delivered only for the first key of a region.
		if (region == null) {
			region = new Region(key);

			regionsByKey.put(key, region);

			new NewRegionEvent(region).deliver();

		}

		// Every key, including the one that created the region, is recorded as a change-proxy
		// instance.
		region.addChangeProxyInstance(key);


	}

	public void generateChangeDetectors() {
		for (Iterator r = regions(); r.hasNext();)
			((Region)r.next()).generateChangeDetectors(_probeRepository);
	}

	/**
	 * Heuristically determines who "owns" a region defined by
	 * <code>shortPath</code>.
	 * <br>
	 * Walks <code>shortPath</code> backward from its last object,
	 * weighting each object by its expected lifetime and
	 * discounting it by its distance from the last fringe object
	 * or change proxy seen along the path.  Objects of the
	 * change-proxy class or of a possible change-proxy type are
	 * never chosen.
	 * <br>
	 * @param shortPath the path from this leakroot to the top of the region.
	 * @param changeProxies types of possible historic change proxies.
	 * @param changeProxyClass class of the region's change proxy.
	 * @return the owner proxy for this region, or <code>null</code> if none exists.
	 */
	public LBObject findRegionOwnerProxy(final Path shortPath, final PossibleHistoricChangeProxySet changeProxies, final LBClass changeProxyClass)	{
		// With a path of one object, the loop runs zero times and null is returned.
		int maxIndex = shortPath.size();

		int last = maxIndex - 1;
		double bestRank = 0.0D;
		LBObject bestObj = null;

		int age = 0;
		int histChangeProxies = 0;

		LBObject child = (LBObject)shortPath.get(last);


		// The first previous() yields index size - 2; iteration then moves toward the root object.
		for (ListIterator i = shortPath.listIterator(last); i.hasPrevious();) {
			LBObject obj = (LBObject)i.previous();

			LBClass cls = obj.instanceOf();
			double rank = 0.0D;

			// the object below on the path decides whether the distance restarts
			if (child.isOnFringe() && !child.isArrayObject()) {
				histChangeProxies++;
				age = 0;
			}
			else if (changeProxyClass == cls || changeProxies.isPossibleChangeProxy(cls))	{
				// Rank stays 0 here, so change-proxy objects are never chosen. age becomes 1 for
				// the next object.
				age = 0;
				histChangeProxies++;
			}
			else
			{		
				// Example: an old non-array object at age 0 ranks 10 / 1 = 10, at age 2 it ranks
				// 10 / 3 ≈ 3.33; a newest-generation object at age 0 ranks 1.
				rank = 1.0 * expectedLifetime(obj) / (1 + age);
			}

			// Strictly greater: arrays (rank 0) are never chosen, and on ties the object nearer
			// the end wins.
			if (rank > bestRank) {
				bestRank = rank;
				bestObj = obj;
			}
			
			age++;
			child = obj;

		}

		return bestObj;
	}

	/**
	 * Heuristically determines who "owns" traversal operations.
	 * <br>
	 * Searches <code>traversePath</code> backward,
	 * weighting each object based upon its expected lifetime,
	 * and discounting it based upon its distance from the
	 * end of the path.
	 * <br>
	 * <code>traversePath</code> is the path from our leakroot
	 * to the target of traversal.
	 * <br>
	 * @param traversePath the shortest path to the traversal target.
	 * @return a reference to the owner, or <code>null</code> if none was found.
	 */
	public static LBObject findTraversalOwnerProxy(final Path traversePath)	{
		int maxIndex = traversePath.size();

		int last = maxIndex - 1;
		double bestRank = 0.0D;
		LBObject bestObj = null;

		// Starting at 1 avoids dividing by zero. Example: an old object two steps above the target
		// ranks 10 / 2 = 5.
		int age = 1;

		// The target itself, at the last index, is never a candidate; paths of length 0 or 1 yield
		// null.
		for (int i = last - 1; i >= 0; --i) {
			final LBObject obj = (LBObject)traversePath.get(i);
			double rank = 1.0 * expectedLifetime(obj) / (age);

			if (rank > bestRank) {
				bestRank = rank;
				bestObj = obj;
			}
			
			age++;

		}

		return bestObj;
	}

	/** Hand-tuned estimations for now. */
	static int expectedLifetime(LBObject obj) {
		// Arrays are checked first, so a newest-generation array still gets 0.
		if (obj.isArrayObject())
			return 0;
		else if (obj.isFromNewestGeneration())
			return 1;
		else
			return 10;
	}


	/**
	 * Returns a non-positive distance walking toward index 0. Example: startIndex 5 with the
	 * fringe object at 3 gives -2; 0 when startIndex itself is on the fringe. -1 is also returned
	 * when none is found.
	 */
	public static int computeDistanceFromFringe(Path path, int startIndex) {
		for (int i = startIndex; i >= 0; i--) {
			if (((LBObject)path.get(i)).isOnFringe()) {
				return -(startIndex - i);
			}
		}

		return -1;
	}


	public static LBObject findChangeProxy(Path path) {
		// The change proxy is the last object of the path, the top of the region.
		return (LBObject)path.getLast();
	}


	/**
	 * Tells the caller whether the callee is interested in
	 * the <code>RCDUpdateDetectedEvent</code> <code>event</code>.
	 * <br>
	 * @param event object in callback.
	 * @return true if the updated detector belongs to a region
			of this leakroot; false if not.
	 */
	public boolean interestedIn( RCDUpdateDetectedEvent event ) 
		{
		// Compares by identity, so only this exact leakroot instance is interested.
		return (event.updatedRCD().region().key().leakroot() == this);
		}


	/**
	 * Rerates this leakroot when one of its region change
	 * detectors was updated.
	 * <br>
	 * @param event a <code>RCDUpdateDetectedEvent</code> having
		 relevance to this leakroot.
	 */
	public void handle(RCDUpdateDetectedEvent event)
	{
		// Replaces the stored metric rather than adding to it.
		_currentMetric = LeakrootMetric.leakSharedInstance().rerate(rootObject(), this, event.delta());
	}


	DefaultLeakroot(Leakbot bot, double metric, LBObject rootObject) 
		{
		_bot = bot;
		_currentMetric = metric; 
		_index = nextLeakrootIndex();
		_rootObject = rootObject;
		_regions = new ArrayList();
		_views = new ArrayList();
		_probeRepository = new DefaultProbeRepositoryImpl();
		// Registers during construction, so every leakroot made, including each candidate found,
		// receives update events.
		RCDUpdateDetectedEvent.register(this);
		} 

	public LBObject rootObject() 
		{  return _rootObject;  }

	public int index() 	
		{  return _index;  }

	public double leakMetric() 
		{  return _currentMetric;  }


	/**
	 * Finds leakroot candidates of <code>bot</code> ranked above
	 * <code>LEAKROOT_RANK_THRESHOLD</code>,
	 * and returns them in the order by decreasing leak metric.
	 * <br>
	 * @param bot the Leakbot object
	 * @return collection of leakroots
	 */
	public static Collection findLeakrootCandidates(Leakbot bot)
		{
		return findLeakrootCandidates(bot, LEAKROOT_RANK_THRESHOLD);
		}

	/**
	 * Finds leakroot candidates among all objects of <code>bot</code>,
	 * and returns them in the order by decreasing leak metric.
	 * @param bot Leakbot configured object on which we want
	 	to determine memory leak candidates.
	 * @param floorRating the minimum leakroot rank for
			each Leakroot returned in the list.
	 * @return collection of candidates in the
			order by decreasing leak metric.
	 */
	public static Collection findLeakrootCandidates(final Leakbot bot, double floorRating)
		{

		// Sorted by decreasing metric. Equal metrics never compare as 0, so candidates with the
		// same rating are all kept.
		final TreeSet candidates = new TreeSet( new Comparator () 
			{
			public int compare( Object o1, Object o2 )
				{
				Leakroot roota = (Leakroot)o1;
				Leakroot rootb = (Leakroot)o2;

				double valuea = roota.leakMetric();
				double valueb = rootb.leakMetric();

				if ( valuea < valueb )
					return 1;
				else if ( valuea == valueb )
					return 1;
				else
					return -1;
				}
			} );

		final LeakrootHandler handler = new LeakrootHandler() {
				public void handle(double rating, LBObject mp) 
					{   
					candidates.add(new DefaultLeakroot(bot, rating, mp));   
					}
				};

		LeakrootCandidatesTransformation.sharedInstance().findCandidates(bot.objectSetFactory().allObjects(), handler, floorRating);

		return candidates;
		}


	/**
	 * Prints out the root object of this leakroot
	 * in a human-friendly manner.
	 * <br>
	 * @param printer an ObjectPrinter that knows how to print objects
	 * @return a summary of this leakroot.
	 */
	public String toString(ObjectPrinter printer)
		{ 
		return printer.toString(rootObject()); 
		}

	public String toString()
		{
		return ObjectPrinter.shortName(rootObject());
		}

	boolean dominatedByMarkedObject(LBObject obj) {

		class Handler implements LBObjectHandler {
			boolean yup = false;

			public boolean handle(LBObject o) {
				
				// Returning true stops the dominator walk at the first marked object.
				if (o.isMarked()) {
					yup = true;
					return true;
				}
				else return false;
			}
		}

		Handler h = new Handler();

		DominatorsHelper.idomIterator(obj, h);

		return h.yup;
	}

	

	/**
	 * Publishes the probes of this leakroot.
	 * <br>
	 *
	 *	@param events the event source to publish to.
	 */
	public void publish(LBEventSource events) {
		_probeRepository.publish(events);
	}

	public void publishSelf(StringBuffer _sb) {
		// Output is: class name, class JVM id and object JVM id, separated by single spaces.
		_sb.append(rootObject().instanceOf().name());
		_sb.append(" ");			
		_sb.append(rootObject().instanceOf().jvmID());
		_sb.append(" ");			
		_sb.append(rootObject().jvmID());
	}

	/**
	 * Matches no class, so only the region's own change-proxy class resets the owner distance in
	 * findRegionOwnerProxy.
	 */
	static class EmptyPossibleHistoricChangeProxySet implements PossibleHistoricChangeProxySet {

		static final PossibleHistoricChangeProxySet _singleton = new EmptyPossibleHistoricChangeProxySet();

		public static PossibleHistoricChangeProxySet sharedInstance() {
			return _singleton;
		}

		public boolean isPossibleChangeProxy(LBClass changeProxyType) {
			return false;
		}

	}

	interface PossibleHistoricChangeProxySet {
		boolean isPossibleChangeProxy(LBClass changeProxyType);
	}

}
