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

	/**
	 * @return the class of the region's leaking units, as the analysis names it
	 */
	String getUnitType();

	/**
	 * @return the chain of owners from the root down to the region, " / " separated
	 */
	String getOwnerChain();

	/**
	 * @return the number of leaking units in the newer heap dump
	 */
	long getUnits();

	/**
	 * @return how many more units the newer heap dump has than the older one
	 */
	long getUnitGrowth();

	/**
	 * @return the number of objects in the region, nested regions included
	 */
	long getObjects();

	/**
	 * @return the size of the region in bytes, nested regions included
	 */
	long getBytes();

	/**
	 * @return how many bytes the region grew by between the two heap dumps
	 */
	long getByteGrowth();
}
