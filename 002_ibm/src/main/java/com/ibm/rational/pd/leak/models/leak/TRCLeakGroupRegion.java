package com.ibm.rational.pd.leak.models.leak;

import org.eclipse.emf.ecore.EObject;

/**
 * A leak region that encloses other reported regions, the leaf regions nested in it.
 */
public interface TRCLeakGroupRegion extends EObject {
	/**
	 * @return the region's rank, in (0,1]; the region that grew most has 1
	 */
	double getOfflineRank();
}
