package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion;
import com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion;

import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Holds the rank and the enclosing region.
 */
public class TRCLeakLeafRegionImpl extends EObjectImpl implements TRCLeakLeafRegion {
	protected TRCLeakGroupRegion enclosingRegion = null;

	protected double offlineRank = 0.0;

	public TRCLeakLeafRegionImpl() {
		super();
	}

	public TRCLeakGroupRegion getEnclosingRegion() {
		return enclosingRegion;
	}

	public void setEnclosingRegion(TRCLeakGroupRegion newEnclosingRegion) {
		enclosingRegion = newEnclosingRegion;
	}

	public double getOfflineRank() {
		return offlineRank;
	}

	public void setOfflineRank(double newOfflineRank) {
		offlineRank = newOfflineRank;
	}
}
