package com.ibm.rational.pd.leak.models.leak;

import org.eclipse.emf.ecore.EObject;

/**
 * One leak analysis run, held by the leak candidate process.
 */
public interface TRCLeakCandidateRun extends EObject {
	TRCLeakCandidateProcess getProcess();
}
