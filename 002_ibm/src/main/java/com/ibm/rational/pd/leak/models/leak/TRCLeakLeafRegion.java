package com.ibm.rational.pd.leak.models.leak;

import org.eclipse.emf.ecore.EObject;

/**
 * A leak region that encloses no other reported region.
 */
public interface TRCLeakLeafRegion extends EObject {
	/**
	 * @return the group region it is nested in, or null for a top-level region
	 */
	TRCLeakGroupRegion getEnclosingRegion();

	/**
	 * @return the region's rank, in (0,1]; the region that grew most has 1
	 */
	double getOfflineRank();
}
