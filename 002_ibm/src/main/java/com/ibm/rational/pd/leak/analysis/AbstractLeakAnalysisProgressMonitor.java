/*
 * Adapts the leakbot progress-monitor base class to the leak-analysis monitor interface and adds
 * no behaviour of its own.
 */
package com.ibm.rational.pd.leak.analysis;

import com.ibm.rational.pd.leak.analysis.leakbot.AbstractLeakbotProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractLeakAnalysisProgressMonitor extends AbstractLeakbotProgressMonitor
        implements ILeakAnalysisProgressMonitor {

    public AbstractLeakAnalysisProgressMonitor(IProgressMonitor progressMonitor,
            int processPollingInterval,
            int processTimeout) {
        // The polling interval and timeout go unchanged to the leakbot base.
        super(progressMonitor, processPollingInterval, processTimeout);       
    }
}
