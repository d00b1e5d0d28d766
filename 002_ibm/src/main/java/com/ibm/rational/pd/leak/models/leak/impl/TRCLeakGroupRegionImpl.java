package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion;

import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Holds the rank.
 */
public class TRCLeakGroupRegionImpl extends EObjectImpl implements TRCLeakGroupRegion {
	protected double offlineRank = 0.0;

	public TRCLeakGroupRegionImpl() {
		super();
	}

	public double getOfflineRank() {
		return offlineRank;
	}

	public void setOfflineRank(double newOfflineRank) {
		offlineRank = newOfflineRank;
	}
}
