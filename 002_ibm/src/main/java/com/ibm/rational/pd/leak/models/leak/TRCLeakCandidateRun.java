package com.ibm.rational.pd.leak.models.leak;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * One leak analysis run, held by the leak candidate process: the two heap dumps compared, the
 * threshold used and the leak regions found.
 */
public interface TRCLeakCandidateRun extends EObject {
	TRCLeakCandidateProcess getProcess();

	/**
	 * @return list of TRCLeakGroupRegion and TRCLeakLeafRegion, groups first, each by falling rank
	 */
	EList getLeakEntry();

	LeakHeapDump getHeapDump1();

	LeakHeapDump getHeapDump2();

	/**
	 * @return the threshold the regions were chosen with, a fraction such as 0.2
	 */
	double getThreshold();
}
