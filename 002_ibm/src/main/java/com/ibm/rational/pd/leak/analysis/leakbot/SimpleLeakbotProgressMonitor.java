/*
 * Progress monitor for command-line runs that offers no cancellation. The begin and end hooks do
 * nothing, and isOperationCanceled always returns false. Progress and log messages go to standard
 * error, and progress lines are suppressed when silent is set. The two shorter constructors fill
 * in the base class's default poll interval and timeout, and the boolean-only one also passes a
 * null Eclipse monitor.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import org.eclipse.core.runtime.IProgressMonitor;

public class SimpleLeakbotProgressMonitor extends AbstractLeakbotProgressMonitor {

	private boolean silent;
	
	public SimpleLeakbotProgressMonitor (IProgressMonitor progress, boolean silent) {
		this(progress, AbstractLeakbotProgressMonitor.DEFAULT_POLL_INTERVAL, AbstractLeakbotProgressMonitor.DEFAULT_PROC_TIMEOUT, silent);
	}

	public SimpleLeakbotProgressMonitor (boolean silent) {
		this(null, AbstractLeakbotProgressMonitor.DEFAULT_POLL_INTERVAL, AbstractLeakbotProgressMonitor.DEFAULT_PROC_TIMEOUT, silent);
	}

	public SimpleLeakbotProgressMonitor (IProgressMonitor progress, int processPollingInterval, int processTimeout, boolean silent) {
		super(progress, processPollingInterval, processTimeout);
		this.silent = silent;
	}

	public void beginProgressMonitor(short commandId) {
	}

	public void beginProgressMonitor(String subCommand) {
	}

	public void cancelOperation() {
		//no cancellation facility
	}

	public void endProgressMonitor(short commandId) {
	}

	public boolean isOperationCanceled() {
		return false;
	}

	/**
	 * For example, updateProgress(500) prints "Worked for another 500ms"; log messages in
	 * writeToLog ignore silent.
	 */
	public void updateProgress(int actualUnit) {
		if (!silent)
			System.err.println(new StringBuffer("Worked for another ").append(actualUnit).append("ms").toString());
	}

	public void writeToLog(String message) {
		System.err.println(message);
	}

	public void setDebug(boolean debug) {
		//always debug
	}

}
