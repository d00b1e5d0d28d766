package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;

import org.eclipse.hyades.models.hierarchy.impl.AbstractTRCProcessImpl;

/**
 * Holds the pid and the agent, as every process does.
 */
public class TRCLeakCandidateProcessImpl extends AbstractTRCProcessImpl implements TRCLeakCandidateProcess {
	public TRCLeakCandidateProcessImpl() {
		super();
	}
}
