// Stand-in for the TPTP class org.eclipse.hyades.trace.internal.ui.TraceUIManager: only the
// members this project calls.
package org.eclipse.hyades.trace.internal.ui;

import java.util.ArrayList;

import org.eclipse.hyades.trace.ui.IProfileEventListener;
import org.eclipse.hyades.trace.ui.IViewSelectionChangedListener;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Registers listeners of the trace views: of selections in the profiling navigator (told by
 * PDProjectExplorer), of profile events and of view selection changes (both kept by UIPlugin).
 */
public class TraceUIManager {
	private static final TraceUIManager manager = new TraceUIManager();

	private final ArrayList selectionListeners = new ArrayList();

	public static TraceUIManager getTraceUIManager() {
		return manager;
	}

	/**
	 * The listener is told of each selection in the profiling navigator.
	 */
	public void addSelectionListener(ISelectionListener listener) {
		synchronized (selectionListeners) {
			if (!selectionListeners.contains(listener)) {
				selectionListeners.add(listener);
			}
		}
	}

	public void removeSelectionListener(ISelectionListener listener) {
		synchronized (selectionListeners) {
			selectionListeners.remove(listener);
		}
	}

	public void addProfileEventListener(IProfileEventListener listener) {
		UIPlugin.getDefault().addProfileEventListener(listener);
	}

	public void addViewSelectionChangedListener(IViewSelectionChangedListener listener) {
		UIPlugin.getDefault().addViewSelectionChangedListener(listener);
	}

	/**
	 * Tells the selection listeners, in the order they were added, of a selection in the part.
	 */
	void notifySelectionListeners(IWorkbenchPart part, ISelection selection) {
		Object[] listeners;
		synchronized (selectionListeners) {
			listeners = selectionListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++) {
			((ISelectionListener) listeners[i]).selectionChanged(part, selection);
		}
	}
}
