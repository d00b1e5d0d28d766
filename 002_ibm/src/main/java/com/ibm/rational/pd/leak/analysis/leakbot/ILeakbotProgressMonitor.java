package com.ibm.rational.pd.leak.analysis.leakbot;

public interface ILeakbotProgressMonitor
{
	// Monitors a running leakbot process and returns its exit status; a non-zero
	// status means the operation failed.
	int monitorLeakbotProgress(Process leakbotProcess, short leakbotOperation) throws LeakbotOperationCancelledException;
	
	/**
	 * Receives every output line of the leakbot process, plus the command line.
	 */
	void writeToLog(String logText);
	
	void setDebug( boolean usedForDebugInfo );
}
