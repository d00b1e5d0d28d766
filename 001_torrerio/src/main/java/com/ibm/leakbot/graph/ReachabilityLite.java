package com.ibm.leakbot.graph;

import com.ibm.leakbot.entities.LBObject;

public interface ReachabilityLite {

	/**
	 * true iff n is reachable from a JDK root.
	 */
	boolean reachableFromJDKRoots(LBObject n);

	/**
	 * true iff n is reachable from a reference root.
	 */
	boolean reachableFromReferenceRoots(LBObject n);


}
