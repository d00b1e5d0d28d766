// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.UIPlugin: only the members this project
// calls. A plain singleton, no plug-in: it keeps the selection of each agent and hands selection
// and profile events on to the views.
package org.eclipse.hyades.trace.ui;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;

/**
 * The trace views' meeting point: the selection model of each agent, the views listening to
 * selection changes, and the viewers listening to profile events.
 */
public class UIPlugin {

	private static final UIPlugin plugin = new UIPlugin();

	private final ArrayList selectionListeners = new ArrayList();

	/** TraceViewer: the viewers shown, told of profile events */
	private final ArrayList viewers = new ArrayList();

	/** TRCAgentProxy -> ITraceSelection */
	private final HashMap selectionModels = new HashMap();

	public static UIPlugin getDefault() {
		return plugin;
	}

	public void addViewSelectionChangedListener(IViewSelectionChangedListener listener) {
		if (!selectionListeners.contains(listener)) {
			selectionListeners.add(listener);
		}
	}

	public void removeViewSelectionChangedListener(IViewSelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * @return the selection of the agent, made empty on first use
	 */
	public ITraceSelection getSelectionModel(TRCAgentProxy agentProxy) {
		ITraceSelection model = (ITraceSelection) selectionModels.get(agentProxy);
		if (model == null) {
			model = new TraceSelection();
			selectionModels.put(agentProxy, model);
		}
		return model;
	}

	/**
	 * @return a new event; the caller sets its source and passes it to
	 *         notifyViewSelectionChangedListener
	 */
	public ViewSelectionChangedEvent getViewSelectionChangedEvent() {
		return new ViewSelectionChangedEvent(this);
	}

	public void notifyViewSelectionChangedListener(ViewSelectionChangedEvent event) {
		// A copy, as listeners may come and go while they are told
		Object[] listeners = selectionListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((IViewSelectionChangedListener) listeners[i]).handleViewSelectionChangedEvent(event);
		}
	}

	/**
	 * @return a new event; the caller sets its source and type and passes it to
	 *         notifyProfileEventListener
	 */
	public ProfileEvent getProfileEvent() {
		return new ProfileEvent(this);
	}

	public void notifyProfileEventListener(ProfileEvent event) {
		Object[] listeners = viewers.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((TraceViewer) listeners[i]).handleProfileEvent(event);
		}
	}

	void addProfileEventListener(TraceViewer viewer) {
		if (!viewers.contains(viewer)) {
			viewers.add(viewer);
		}
	}

	void removeProfileEventListener(TraceViewer viewer) {
		viewers.remove(viewer);
	}

	/**
	 * The objects selected, the one selected last first; selecting one again moves it first.
	 */
	private static class TraceSelection implements ITraceSelection {
		private final ArrayList elements = new ArrayList();

		public int size() {
			return elements.size();
		}

		public Object getFirstElement() {
			return elements.isEmpty() ? null : elements.get(0);
		}

		public void add(Object object) {
			elements.remove(object);
			elements.add(0, object);
		}
	}
}
