/*
 * Polls an external process until it exits and returns its exit value, passing elapsed time to
 * hooks that subclasses supply. monitorLeakbotProgress calls beginProgressMonitor once, then on
 * each pass checks isOperationCanceled before asking for the exit value, and sleeps one poll
 * interval while the process still runs. Once the summed intervals reach the timeout it calls
 * cancelOperation. On cancellation the process is destroyed and an exception is thrown, so
 * endProgressMonitor runs only after a normal exit.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractLeakbotProgressMonitor implements ILeakbotProgressMonitor{
	
	public static final int DEFAULT_POLL_INTERVAL = 1000; // 1 sec
	public static final int DEFAULT_PROC_TIMEOUT = 1000000000; // 11 days

	private int processPollInterval;
	private int processTimeout;
	
	protected IProgressMonitor progressMonitor = null;
	
	public AbstractLeakbotProgressMonitor(IProgressMonitor progressMonitor, int processPollingInterval, int processTimeout) {
		this.processPollInterval = processPollingInterval;
		this.processTimeout = processTimeout;
		
		// Non-positive arguments fall back to the defaults; for example, an interval of 0 becomes
		// 1000 ms.
		if(this.processPollInterval <= 0)
			this.processPollInterval = DEFAULT_POLL_INTERVAL;
		if(this.processTimeout <= 0)
			this.processTimeout = DEFAULT_PROC_TIMEOUT;

		this.progressMonitor = progressMonitor;
	}

	public abstract void beginProgressMonitor(short operationId);
	public abstract boolean isOperationCanceled();
	public abstract void cancelOperation();
	public abstract void updateProgress(int milliseconds);
	public abstract void endProgressMonitor(short operationId);

	public int monitorLeakbotProgress(Process process, short operationId) 
		throws LeakbotOperationCancelledException {

		return monitorLeakbotProgress(process, operationId, processPollInterval, processTimeout);
	}
	
	private int monitorLeakbotProgress(Process process, short operationId, int pollInterval, int timeout) 
		throws LeakbotOperationCancelledException {

		beginProgressMonitor(operationId);

		int exitVal = 0;
		boolean exited = false;
		int totalTime = 0;

		while(!exited) {
			if(isOperationCanceled()) {
				process.destroy();
				throw new LeakbotOperationCancelledException(operationId);
			}
			
			try {
				// exitValue throws IllegalThreadStateException while the process is still running,
				// and that exception is the "not finished yet" signal here.
				exitVal = process.exitValue();
				exited = true;
			} catch (IllegalThreadStateException e) {
				try {
					Thread.sleep(pollInterval);
				} catch (InterruptedException e1) {
				}
				// The full interval is counted even if the sleep was interrupted early.
				totalTime += pollInterval;

				updateProgress(pollInterval);
				
				// With an interval of 1000 and a timeout of 5000, this first fires on the fifth
				// poll, and again on every later poll while the process runs.
				if(totalTime >= timeout) {
					cancelOperation();
				}
			}
		}

		endProgressMonitor(operationId);

		return exitVal;
	}
}
