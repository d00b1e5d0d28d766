package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;

import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Holds the process the run belongs to.
 */
public class TRCLeakCandidateRunImpl extends EObjectImpl implements TRCLeakCandidateRun {
	protected TRCLeakCandidateProcess process = null;

	public TRCLeakCandidateRunImpl() {
		super();
	}

	public TRCLeakCandidateProcess getProcess() {
		return process;
	}

	public void setProcess(TRCLeakCandidateProcess newProcess) {
		process = newProcess;
	}
}
