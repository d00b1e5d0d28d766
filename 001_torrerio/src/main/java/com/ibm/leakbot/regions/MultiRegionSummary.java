/*
 * Combines several regions into one view whose key wraps the owner proxy in
 * TypeIntensionalOwnerProxy. addRegion appends a region, evolves the summary's change proxy with
 * that region's change proxy, and links the region back to this view. Counts and sizes are sums
 * over the summarized regions, while offline rank and the tick and trend words come from the
 * single highest-ranked region. rank() is computed lazily and cached until
 * invalidatePrecomputedRank resets it.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.TypeIntensionalOwnerProxy;
import com.ibm.leakbot.io.ObjectPrinter;
import com.ibm.leakbot.ranking.RegionMetric;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * MultiRegionSummary is a quasi-region that accumulates other regions into one view.
 */
public class MultiRegionSummary implements RegionView {
	/**
	 * Same path, leak root and change proxy as the given key, with the owner proxy wrapped in
	 * TypeIntensionalOwnerProxy.
	 */
	final RegionKey _key;  // owner proxy intensional
	final ArrayList _summarizedRegions;
	/**
	 * Cached rank; -1 means not yet computed.
	 */
	double _rank;

	final int _id;
	public MultiRegionSummary(RegionKey regionKey) {
		_key = new RegionKey(regionKey.op2cpPath(), regionKey.leakroot(), 
				new TypeIntensionalOwnerProxy(regionKey.ownerProxy()),
				regionKey.changeProxy());
		_id = Region.nextId();
		_rank = -1; 
		_summarizedRegions = new ArrayList();
	}
	public int id() {
		return _id;
	}
	public RegionView parentView() {
		return null;
	}
	public int numBuried() {
		int sum = 0;
		for (Iterator iter = containedRegions(); iter.hasNext();) {
			Region r = (Region)iter.next();
			sum += r.numBuried();
		}
		return sum;
	}
	public Iterator containedRegions() {
		return _summarizedRegions.iterator();
	}
	public int hashCode() {
		return _key.ownerProxy().hashCode(); 
	}
	/**
	 * Adding does not reset the cached rank, so call invalidatePrecomputedRank if rank() has
	 * already been read.
	 */
	public  void addRegion(Region r) {
		_summarizedRegions.add(r);
		_key.changeProxy().evolve(r.key().changeProxy());
		r.encloseInView(this);
	}

	// hook method; clears the cached rank.
	public void invalidatePrecomputedRank() { _rank = -1; }
	
	public boolean equals(Object other) {
		if (other instanceof RegionView) {
			return equals((RegionView)other); 
		} else {
			return false;
		}
	}
	/**
	 * Leak roots must be the same object, while both proxies only need to match under
	 * equalsIntensional.
	 */
	public boolean equals(RegionView other) {
		// use intensional version here.
		return key().leakroot() == other.key().leakroot() &&
		key().ownerProxy().equalsIntensional(other.key().ownerProxy()) &&
		key().changeProxy().equalsIntensional(other.key().changeProxy());
	}
	public RegionKey key() {
		return _key;
	}
	/**
	 * Ties go to the later region because of >=, so ranks 0.5, 0.8, 0.8 pick the third. Returns
	 * null when the list is empty or every rank is below 0.
	 */
	Region findRegionWithMaxRank() {
		double max = 0;
		Region regionWithMaxRank = null;
		for (Iterator iter = _summarizedRegions.iterator(); iter.hasNext();) {
			Region r = (Region) iter.next();
			if (r.rank() >= max) {
				max = r.rank();
				regionWithMaxRank = r;
			}
		}

		return regionWithMaxRank;
	}
	public String rootView(ObjectPrinter printer) {
		return key().leakroot().toString(printer);
	}
	public String ownerProxyView(ObjectPrinter printer) {
		return key().ownerProxy().toString(printer);
	}
	public String changeProxyView(ObjectPrinter printer) {
		return key().changeProxy().toString(printer, false);
	}
	public int viewSize() {
		return _summarizedRegions.size();
	}
	public double offlineRank() {
		Region maxRegion = findRegionWithMaxRank();
		return maxRegion.offlineRank();
	}
	/**
	 * The metric runs once with the best region's offline rank and is cached; if it ever returns
	 * -1 it is recomputed on every call.
	 */
	public double rank() {
		if (_rank == -1) {
			_rank = 
				RegionMetric.sharedInstance().rate(this, findRegionWithMaxRank().offlineRank());
		} 
		return _rank;
	}

	// sums over the summarized regions.
	public int currentChangeProxySize() {
		int sum = 0;
		for (Iterator iter = _summarizedRegions.iterator(); iter.hasNext(); ) {
			Region r = (Region) iter.next();
			sum += r.currentChangeProxySize();
		}
		return sum;
	}
	public int initialChangeProxySize() {
		int sum = 0;
		for (Iterator iter = _summarizedRegions.iterator(); iter.hasNext(); ) {
			Region r = (Region) iter.next();
			sum += r.initialChangeProxySize();
		}
		return sum;
	}
	public int numberOfHistoricChangeProxyInstances() {
		int sum = 0;
		for (Iterator iter = _summarizedRegions.iterator(); iter.hasNext(); ) {
			Region r = (Region) iter.next();
			sum += r.numberOfHistoricChangeProxyInstances();
		}
		return sum;
	}
	/**
	 * Example: a current total of 50 against a maximum of 200 gives 0.25.
	 */
	public double relativeChangeProxySize() {
		return (double)currentChangeProxySize()/(double)Region.maxChangeProxySize();
	}
	/**
	 * Example: initial 4 and current 10 give 2.5.
	 */
	public double changeProxySizeDelta() {
		int initial = initialChangeProxySize();
		if (initial == 0) {
			return 0;   // avoid 0/0.
		} else {
			return (double)currentChangeProxySize()/initial;
		}
	}
	
	public int numOnlineSizeUpdates() {   
		int sum = 0;
		for (Iterator iter = _summarizedRegions.iterator(); iter.hasNext();) {
			Region r = (Region) iter.next();
			sum += r.numOnlineSizeUpdates();
		}
		return sum;                    
	}
	
	/**
	 * Tick and trend words come from the highest-ranked region alone.
	 */
	public String tickNoun() {
		return findRegionWithMaxRank().tickNoun();
	}
	public String tickGerund() {
		return findRegionWithMaxRank().tickGerund();
	}

	public String trendNoun()  {
		return findRegionWithMaxRank().trendNoun();
	}
	public String trendGerund() {
		return findRegionWithMaxRank().trendGerund();
	}
	/**
	 * Needs a strict majority: two growers against two non-growers returns false, and so does an
	 * empty summary.
	 */
	public boolean isTrendingGrower() {
		// take approximate majority vote.

		int numGrowers = 0;
		int numNongrowers = 0;
		for (Iterator iter = _summarizedRegions.iterator(); iter.hasNext(); ) {
			Region r = (Region) iter.next();
			if (r.isTrendingGrower()) numGrowers ++;
			else numNongrowers ++;
		}
		return (numGrowers > numNongrowers); 
	}
	
	/**
	 * Accumulates in an int and widens to long on return.
	 */
	public long offlineNumObjectsContained() {
		int sum = 0;
		for (Iterator iter = _summarizedRegions.iterator(); iter.hasNext(); ) {
			Region r = (Region) iter.next();
			sum += r.offlineNumObjectsContained();
		}
		return sum;  // again, these may share some objects.
	}
	public long offlineNumBytesContained() {
		long sum = 0;
		for (Iterator iter = _summarizedRegions.iterator(); iter.hasNext(); ) {
			Region r = (Region) iter.next();
			sum += r.offlineNumBytesContained();
		}
		return sum;
	}

}
