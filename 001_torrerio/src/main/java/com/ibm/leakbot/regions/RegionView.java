/*
 * Declares what a region reports: its key, id and parent view, change-proxy sizes at the start and
 * now with their delta and relative size, rank and offline rank, and text views rendered through
 * an ObjectPrinter. Callers can drop a stored rank through invalidatePrecomputedRank.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.io.ObjectPrinter;

import java.util.Iterator;

public interface RegionView {
	public RegionKey key();
	public int id();
	public RegionView parentView();
	public int numberOfHistoricChangeProxyInstances();
	public int viewSize();
	public String rootView(ObjectPrinter mr);
	public String ownerProxyView(ObjectPrinter mr);
	public String changeProxyView(ObjectPrinter mr);
	public double rank();
	public int initialChangeProxySize();
	public int currentChangeProxySize();
	public double changeProxySizeDelta();
	public double relativeChangeProxySize();
	public int numOnlineSizeUpdates ();
	public String tickNoun();
	public String tickGerund();
	public String trendNoun();
	public String trendGerund();
	public boolean isTrendingGrower();
	public void invalidatePrecomputedRank();
	/**
	 * The raw Iterator carries no element type, so callers must cast each contained region
	 * themselves.
	 */
	public Iterator containedRegions();
	public double offlineRank();
	public long offlineNumObjectsContained();
	public long offlineNumBytesContained();
	public int numBuried();
}
