/*
 * A heap-dump file that can first pull its dumps from a remote agent.
 */
package com.ibm.rational.pd.leak.analysis;

public interface IRACHeapDumpFile extends IHeapDumpFile {
	public boolean doRACTransfer(ILeakAnalysisProgressMonitor progressMonitor) throws LeakAnalysisValidationException;

}
