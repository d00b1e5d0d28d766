package com.ibm.rational.pd.leak.models.leak;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;

/**
 * The process of a "LeakCandidates" agent, which holds the leak analysis runs.
 */
public interface TRCLeakCandidateProcess extends AbstractTRCProcess {
	/**
	 * @return list of TRCLeakCandidateRun
	 */
	EList getRun();
}
