package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;

import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.jface.action.IAction;

/**
 * The "analyze for leaks" action of the leak candidates view: analyzes the agent of the view's
 * status tracker, or, when the tracker has none, the object selected in the profiling navigator
 * (an agent, process or heap dump). The two heap dumps to compare are chosen in a dialog.
 */
public class LeakAnalyzeAction extends LeakAnalyzeActionDelegate {

	public LeakAnalyzeAction() {
		super();
	}

	public void run(IAction action) {
		LeakStatusTracker tracker = getTracker();
		Object target = tracker != null ? tracker.get_agent() : null;
		if (target == null) {
			target = HyadesUtil.getMofObject();
		}
		if (target == null) {
			return;
		}
		try {
			doAction(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
