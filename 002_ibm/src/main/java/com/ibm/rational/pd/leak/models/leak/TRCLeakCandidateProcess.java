package com.ibm.rational.pd.leak.models.leak;

import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;

/**
 * The process of a "LeakCandidates" agent, which holds the leak analysis runs.
 */
public interface TRCLeakCandidateProcess extends AbstractTRCProcess {
}
