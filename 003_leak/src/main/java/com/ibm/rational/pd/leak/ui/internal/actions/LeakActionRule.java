package com.ibm.rational.pd.leak.ui.internal.actions;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.hyades.models.trace.TRCProcess;

/**
 * LeakActionRule prevents jobs in the LB launched on the same process from
 * overlapping with one another.
 */
public class LeakActionRule implements ISchedulingRule {
	
	TRCProcess _process = null;

	/**
	 * A rule contains and conflicts only with an equal rule, one for the same process object, so
	 * jobs on different processes may run together.
	 */
	public boolean contains(ISchedulingRule rule) {
		return this.equals(rule);
	}

	public boolean isConflicting(ISchedulingRule rule) {
		return this.equals(rule);
	}
	
	public LeakActionRule(TRCProcess process) {
        _process = process;
	}
	
	/**
	 * Checks whether two scheduling rules are the same.  Only one
	 * LB action is allowed to run on a given process at a time.
	 * 
	 * @param arg0 scheduling rule to check
	 * @return whether arg0 and this schedulingRule are the same
	 */
	public boolean equals(Object arg0) {
		if (arg0 instanceof LeakActionRule)
			return (((LeakActionRule)arg0).getProcess() == getProcess());
		return false;
	}
	
	private TRCProcess getProcess() {
		return _process;
	}
}
