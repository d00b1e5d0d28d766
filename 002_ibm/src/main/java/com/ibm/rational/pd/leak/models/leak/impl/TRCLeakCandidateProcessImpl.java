package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.hierarchy.impl.AbstractTRCProcessImpl;

/**
 * Holds the pid and the agent, as every process does, and a modifiable list of runs.
 */
public class TRCLeakCandidateProcessImpl extends AbstractTRCProcessImpl implements TRCLeakCandidateProcess {
	protected EList run = null;

	public TRCLeakCandidateProcessImpl() {
		super();
	}

	public EList getRun() {
		if (run == null) {
			run = new BasicEList();
		}
		return run;
	}
}
