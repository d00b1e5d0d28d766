package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesViewer;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import org.eclipse.hyades.internal.execution.local.common.CustomCommand;
import org.eclipse.hyades.internal.execution.local.control.Agent;
import org.eclipse.hyades.loaders.util.LoadersUtils;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.jface.action.IAction;

/**
 * Captures a heap dump of a profiled process: asks its profiling agent, through the agent
 * controller, for a heap dump. The agent's status tracker goes to its capture phase and listens
 * for the agent's answer (heap dump written, or the file could not be); the dump then shows in
 * the model of the process.
 */
public class LeakCaptureHeapDumpAction extends LeakAbstractListenerActionDelegate {

	/**
	 * Data of the custom command asking a profiling agent for a heap dump; the agent answers
	 * with "RA_OPT_HEAP_DUMP_DONE" or an error (see LeakStatusTracker).
	 */
	private static final String HEAP_DUMP_COMMAND = "RA_OPT_HEAP_DUMP"; //$NON-NLS-1$

	public LeakCaptureHeapDumpAction() {
		super();
	}

	/**
	 * @return true if a heap dump can be asked of the agent: a resolved, active and attached
	 *         profiling agent collecting heap information, reachable through the agent controller,
	 *         and not capturing already
	 */
	public boolean canEnableFor(TRCAgentProxy agent) {
		if (agent == null || agent.eIsProxy() || !"Profiler".equals(agent.getType()) //$NON-NLS-1$
				|| !agent.isActive() || !agent.isAttached()
				|| !LeakTraceUtil.agentHasLeakInformation(agent)
				|| !(LoadersUtils.locateAgentInstance(agent) instanceof Agent)) {
			return false;
		}
		if (agent instanceof TRCAgentProxyImpl) {
			LeakStatusTracker tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap((TRCAgentProxyImpl) agent);
			if (tracker != null && (tracker.get_phase() == LeakStatusTracker.LST_PHASE_IN_INITIAL_HEAPDUMP
					|| tracker.get_phase() == LeakStatusTracker.LST_PHASE_IN_FINAL_HEAPDUMP)) {
				return false;
			}
		}
		return true;
	}

	protected boolean isEnabledFor(Object object) {
		return canEnableFor(agentOf(object));
	}

	/**
	 * With a selection, captures for each selected object; without (as the view's action), for
	 * the agent of the tracker, else for the object selected in the profiling navigator.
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
	 * Captures a heap dump for the agent the object stands for (an agent, process, heap dump,
	 * list of heap dumps or navigator item); does nothing when it stands for none that can.
	 */
	public void doAction(Object object) throws Exception {
		TRCAgentProxyImpl agent = agentOf(object);
		if (!canEnableFor(agent)) {
			return;
		}
		Agent agentInstance = (Agent) LoadersUtils.locateAgentInstance(agent);
		TRCProcessProxy process = agent.getProcessProxy();

		// The tracker goes to its capture phase and listens for the agent's answer
		LeakCandidatesViewer viewer = LeakbotUIPlugin.getViewer();
		if (viewer != null) {
			viewer.setStartCapture(agent, process);
		} else {
			LeakStatusTracker tracker = getTracker();
			if (tracker == null || tracker.get_agent() != agent) {
				tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);
			}
			if (tracker != null) {
				tracker.set_phase(LeakStatusTracker.LST_PHASE_IN_INITIAL_HEAPDUMP);
				tracker.setAgentListener(agent, process);
			}
		}

		CustomCommand command = new CustomCommand();
		command.setData(HEAP_DUMP_COMMAND);
		LeakTraceUtil.trace("asking agent " + agent.getName() + " for a heap dump"); //$NON-NLS-1$ //$NON-NLS-2$
		agentInstance.invokeCustomCommand(command);
	}
}
