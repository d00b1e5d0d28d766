// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.UIPlugin: only the members this project
// calls. A plain singleton, no plug-in: it keeps the selection of each agent, the profiling
// navigator, the resource set of the profiling data, and hands selection, profile and delete
// events on to the views.
package org.eclipse.hyades.trace.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyFactory;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The trace views' meeting point: the selection model of each agent, the views listening to
 * selection changes, the listeners of profile events (the trace viewers among them) and of
 * deletions, the profiling navigator shown, and the resource set holding the profiling data.
 * <p>
 * Without a running workbench the active window is the one a host program set with
 * setActiveWorkbenchWindow, null if none.
 */
public class UIPlugin {

	/**
	 * Type of the event getUpdateModelEvent makes: the data of the source is to be read again.
	 */
	private static final int UPDATE_MODEL = 32;

	/** texts of getResourceString; %1 and %2 are replaced by the callers */
	private static final Map resourceStrings = new HashMap();
	static {
		resourceStrings.put("STR_IMPORT_EXCEPTION_ERROR_", "Could not import %1: %2"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static final UIPlugin plugin = new UIPlugin();

	private static IWorkbenchWindow hostWindow;

	private final ArrayList selectionListeners = new ArrayList();

	/** IProfileEventListener: the viewers shown and others, told of profile events */
	private final ArrayList viewers = new ArrayList();

	private final ArrayList deleteListeners = new ArrayList();

	/** TRCAgentProxy -> ITraceSelection */
	private final HashMap selectionModels = new HashMap();

	private final ResourceSet resourceSet = new ResourceSetImpl();

	private PDProjectExplorer navigator;

	public static UIPlugin getDefault() {
		return plugin;
	}

	/**
	 * @return the active workbench window of the running workbench, else the window set by
	 *         setActiveWorkbenchWindow, else null
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		if (isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				return window;
			}
		}
		return hostWindow;
	}

	/**
	 * @return the running workbench, else the workbench of the window set by
	 *         setActiveWorkbenchWindow, else null
	 */
	public IWorkbench getWorkbench() {
		if (isWorkbenchRunning()) {
			return PlatformUI.getWorkbench();
		}
		return hostWindow == null ? null : hostWindow.getWorkbench();
	}

	/**
	 * Sets the window a program showing the views without a workbench stands in for the active
	 * one; null for none.
	 */
	public static void setActiveWorkbenchWindow(IWorkbenchWindow window) {
		hostWindow = window;
	}

	/**
	 * @return the active page of the active window, null if there is none
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	/**
	 * @return the text of the key, the key itself if it is unknown
	 */
	public static String getResourceString(String key) {
		String text = (String) resourceStrings.get(key);
		return text != null ? text : key;
	}

	/**
	 * @return true inside a platform whose workbench runs
	 */
	private static boolean isWorkbenchRunning() {
		try {
			// Outside a platform the workbench classes must not even be asked: they need classes a
			// plain class path does not have.
			return Platform.isRunning() && PlatformUI.isWorkbenchRunning();
		} catch (LinkageError e) {
			return false;
		}
	}

	/**
	 * @return the profiling navigator shown, null if none
	 */
	public PDProjectExplorer getViewer() {
		return navigator;
	}

	/**
	 * Called by the profiling navigator when it is made (itself) and disposed (null).
	 */
	public void setViewer(PDProjectExplorer navigator) {
		this.navigator = navigator;
	}

	/**
	 * @return the resource set holding the profiling data shown
	 */
	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	/**
	 * @return the factory of the hierarchy model
	 */
	public HierarchyFactory getPerftraceFactory() {
		return HierarchyFactory.eINSTANCE;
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
	 * @return the selection of a node of the hierarchy (monitor, node, process or agent), made
	 *         empty on first use
	 */
	public ITraceSelection getSelectionModel(EObject node) {
		ITraceSelection model = (ITraceSelection) selectionModels.get(node);
		if (model == null) {
			model = new TraceSelection();
			selectionModels.put(node, model);
		}
		return model;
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

	/**
	 * @return a new event of type 32 (the data of the source is to be read again) with the
	 *         source, for notifyProfileEventListener
	 */
	public ProfileEvent getUpdateModelEvent(Object source) {
		ProfileEvent event = new ProfileEvent(this);
		event.setSource(source);
		event.setType(UPDATE_MODEL);
		return event;
	}

	/**
	 * Tells every profile event listener, in the order they were added, on the caller's thread.
	 */
	public void notifyProfileEventListener(ProfileEvent event) {
		Object[] listeners = viewers.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((IProfileEventListener) listeners[i]).handleProfileEvent(event);
		}
	}

	public void addProfileEventListener(IProfileEventListener listener) {
		if (!viewers.contains(listener)) {
			viewers.add(listener);
		}
	}

	public void removeProfileEventListener(IProfileEventListener listener) {
		viewers.remove(listener);
	}

	public void addDeleteListener(IDeleteListener listener) {
		if (listener != null && !deleteListeners.contains(listener)) {
			deleteListeners.add(listener);
		}
	}

	public void removeDeleteListener(IDeleteListener listener) {
		deleteListeners.remove(listener);
	}

	/**
	 * Tells every delete listener that the object was deleted from the profiling navigator.
	 */
	public void notifyDeleteListener(Object object) {
		Object[] listeners = deleteListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((IDeleteListener) listeners[i]).deregister(object);
		}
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
