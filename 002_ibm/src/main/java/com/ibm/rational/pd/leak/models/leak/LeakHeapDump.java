package com.ibm.rational.pd.leak.models.leak;

import org.eclipse.emf.ecore.EObject;

/**
 * A heap dump compared by a leak analysis run. Its id and name are those of the trace heap dump
 * it stands for.
 */
public interface LeakHeapDump extends EObject {
	int getId();

	String getName();

	TRCLeakCandidateRun getRun();
}
