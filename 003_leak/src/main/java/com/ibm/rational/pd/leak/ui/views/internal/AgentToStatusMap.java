package com.ibm.rational.pd.leak.ui.views.internal;

import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.internal.execution.local.control.Agent;
import org.eclipse.hyades.internal.execution.local.control.AgentConfiguration;
import org.eclipse.hyades.loaders.util.LoadersUtils;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.trace.ui.IProfileEventListener;
import org.eclipse.hyades.trace.ui.ProfileEvent;
import org.eclipse.hyades.trace.ui.UIPlugin;

/**
 * The leak status tracker of each agent the leak candidates view has shown, and the tracker
 * used when there is none.
 * <p>
 * An agent gets its tracker the first time the view shows it (setNewAgent), if it has leak
 * information or is a leak candidates agent. A live agent (one the agent controller reaches) gets
 * a tracker of the collection its options ask for: LeakStatusTrackerAutomatic when it was
 * launched for automatic leak data collection, else LeakStatusTrackerManual (the user captures
 * the heap dumps); the tracker takes its times and threshold from the same options,
 * listens to the agent's heap dumps and starts the collection. Any other agent gets a plain
 * tracker in the viewer state: VIEWER when its process has leak candidates, else EMPTY_VIEWER.
 */
public class AgentToStatusMap {

	/**
	 * TRCAgentProxyImpl -> LeakStatusTracker.
	 */
	private final Map _trackers = Collections.synchronizedMap(new HashMap());

	/**
	 * The tracker used while no agent's tracker is current: no agent, no threshold.
	 */
	private LeakStatusTracker _defaultTracker = null;

	private IProfileEventListener _profileEventListener = null;

	public AgentToStatusMap() {
		super();
	}

	/**
	 * @return the current tracker; the default one while none is current
	 */
	public synchronized LeakStatusTracker getLeakStatusTracker() {
		LeakStatusTracker current = LeakStatusTracker.get_currentTracker();
		if (current != null) {
			return current;
		}
		if (_defaultTracker == null) {
			_defaultTracker = new LeakStatusTracker();
		}
		return _defaultTracker;
	}

	/**
	 * @return the tracker of the agent, null if it has none or agent is null
	 */
	public LeakStatusTracker getTrackerFromMap(TRCAgentProxyImpl agent) {
		if (agent == null) {
			return null;
		}
		return (LeakStatusTracker) _trackers.get(agent);
	}

	/**
	 * The view shows the object: the tracker of its agent, made if the agent has none, becomes the
	 * current one and shows its status. An object without an agent, or whose agent has no leak
	 * information and is no leak candidates agent, leaves the current tracker as it is.
	 */
	public void setNewAgent(EObject mofObject) {
		TRCAgentProxyImpl agent = LeakCandidatesPage.findAgentObject(mofObject);
		if (agent == null) {
			return;
		}
		LeakStatusTracker tracker = getTrackerFromMap(agent);
		if (tracker == null) {
			if (!LeakTraceUtil.agentHasLeakInformation(agent) && !"LeakCandidates".equals(agent.getType())) { //$NON-NLS-1$
				return;
			}
			tracker = createTracker(agent);
			_trackers.put(agent, tracker);
			LeakStatusTracker.setCurrentTracker(tracker);
			if (tracker.get_phase() == LeakStatusTracker.LST_PHASE_UNINITIALIZED) {
				tracker.doCollection();
			}
		} else {
			LeakStatusTracker.setCurrentTracker(tracker);
			showCandidates(tracker);
		}
		tracker.doStatusUpdate();
	}

	/**
	 * From now on profile events update the trackers: when data of an agent's process was read
	 * again (say, after a leak analysis), its tracker shows the leak candidates if there are any.
	 * Adding the listener again does nothing.
	 */
	public synchronized void addProfileEventListener() {
		if (_profileEventListener != null) {
			return;
		}
		_profileEventListener = new IProfileEventListener() {
			public void handleProfileEvent(ProfileEvent event) {
				Object source = event.getSource();
				if (!(source instanceof EObject)) {
					return;
				}
				LeakStatusTracker tracker = getTrackerFromMap(LeakCandidatesPage.findAgentObject(source));
				if (tracker != null && showCandidates(tracker)) {
					tracker.doStatusUpdate();
				}
			}
		};
		UIPlugin.getDefault().addProfileEventListener(_profileEventListener);
	}

	/**
	 * Stops listening to profile events and to the agents, and forgets the trackers.
	 */
	public synchronized void shutdown() {
		if (_profileEventListener != null) {
			UIPlugin.getDefault().removeProfileEventListener(_profileEventListener);
			_profileEventListener = null;
		}
		ArrayList trackers;
		synchronized (_trackers) {
			trackers = new ArrayList(_trackers.values());
			_trackers.clear();
		}
		for (Iterator it = trackers.iterator(); it.hasNext();) {
			((LeakStatusTracker) it.next()).removeAgentListener();
		}
		LeakStatusTracker.setCurrentTracker(null);
		_defaultTracker = null;
	}

	/**
	 * A tracker whose agent's process now has leak candidates shows them: it becomes a viewer,
	 * unless an analysis is being run for it.
	 *
	 * @return true if the tracker was changed
	 */
	private boolean showCandidates(LeakStatusTracker tracker) {
		TRCAgentProxyImpl agent = tracker.get_agent();
		if (agent == null || tracker.get_phase() == LeakStatusTracker.LST_PHASE_VIEWER
				|| tracker.get_phase() == LeakStatusTracker.LST_PHASE_IN_ANALYSIS
				|| agent.getProcessProxy() == null || !LeakTraceUtil.hasLeakCandidates(agent)) {
			return false;
		}
		tracker.set_type(LeakStatusTracker.LST_STATUS_VIEWER, false);
		return true;
	}

	private LeakStatusTracker createTracker(TRCAgentProxyImpl agent) {
		AgentConfiguration configuration = null;
		if (agent.isActive()) {
			try {
				Object instance = LoadersUtils.locateAgentInstance(agent);
				if (instance instanceof Agent) {
					configuration = ((Agent) instance).getConfiguration();
				}
			} catch (Exception e) {
				configuration = null;
			}
		}

		LeakStatusTracker tracker;
		if (configuration == null) {
			// Not live: its data can only be looked at.
			tracker = new LeakStatusTracker();
			tracker.set_agent(agent);
			boolean hasCandidates = agent.getProcessProxy() != null && LeakTraceUtil.hasLeakCandidates(agent);
			tracker.set_type(hasCandidates ? LeakStatusTracker.LST_STATUS_VIEWER : LeakStatusTracker.LST_STATUS_EMPTY_VIEWER, false);
			return tracker;
		}

		// An agent launched without a leak collection option has its heap dumps captured by the
		// user, as in a manual collection.
		if (LeakStatusTracker.determineCollectionType(configuration) == LeakStatusTracker.LST_STATUS_AUTOMATIC) {
			tracker = new LeakStatusTrackerAutomatic();
		} else {
			tracker = new LeakStatusTrackerManual();
		}
		tracker.set_agent(agent);
		tracker.fillConfigurationOptions(configuration);
		if (tracker.get_type() == LeakStatusTracker.LST_STATUS_UNINITIALIZED) {
			tracker.set_type(tracker instanceof LeakStatusTrackerAutomatic ? LeakStatusTracker.LST_STATUS_AUTOMATIC
					: LeakStatusTracker.LST_STATUS_MANUAL, false);
		}
		tracker.setAgentListener(agent, agent.getProcessProxy());
		return tracker;
	}
}
