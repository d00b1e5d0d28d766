/*
 * Adds one notice to the leakbot progress callbacks, called with each remote source path just
 * before that file is copied.
 */
package com.ibm.rational.pd.leak.analysis;

import com.ibm.rational.pd.leak.analysis.leakbot.ILeakbotProgressMonitor;

public interface ILeakAnalysisProgressMonitor extends ILeakbotProgressMonitor{	
	void doingRACFileTransfer(String sourcePath);
}
