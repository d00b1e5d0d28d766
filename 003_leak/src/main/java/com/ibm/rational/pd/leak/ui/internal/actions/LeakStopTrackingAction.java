package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;

import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.jface.action.IAction;

/**
 * Stops tracking leaks in a profiled process: its status tracker goes to its end phase, so that
 * no more heap dumps are captured for the analysis (automatically or on request), and stops
 * listening to the agent. The heap dumps captured so far stay, and can still be analyzed.
 */
public class LeakStopTrackingAction extends LeakAbstractListenerActionDelegate {

	public LeakStopTrackingAction() {
		super();
	}

	protected boolean isEnabledFor(Object object) {
		TRCAgentProxyImpl agent = agentOf(object);
		if (agent == null || !agent.isAttached()) {
			return false;
		}
		LeakStatusTracker tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);
		return tracker != null && tracker.isInLeakDataCollection();
	}

	/**
	 * With a selection, stops for each selected object; without (as the view's action), for the
	 * tracker set, else for the object selected in the profiling navigator.
	 */
	public void run(IAction action) {
		if (!getSelection().isEmpty()) {
			super.run(action);
			return;
		}
		LeakStatusTracker tracker = getTracker();
		Object target = tracker != null && tracker.get_agent() != null ? tracker.get_agent() : HyadesUtil.getMofObject();
		try {
			doAction(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the tracker of the agent the object stands for; with no agent, the tracker set.
	 */
	public void doAction(Object object) throws Exception {
		TRCAgentProxyImpl agent = agentOf(object);
		LeakStatusTracker tracker = getTracker();
		if (agent != null && (tracker == null || tracker.get_agent() != agent)) {
			tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);
		}
		if (tracker == null) {
			return;
		}
		tracker.set_phase(LeakStatusTracker.LST_PHASE_END);
		tracker.removeAgentListener();
		tracker.doStatusUpdate();
		setEnabled(false);
	}
}
