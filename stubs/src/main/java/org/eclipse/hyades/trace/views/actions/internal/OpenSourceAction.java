// Stand-in for the TPTP class org.eclipse.hyades.trace.views.actions.internal.OpenSourceAction: only the members this
// project calls.
package org.eclipse.hyades.trace.views.actions.internal;

import org.eclipse.hyades.trace.views.util.internal.OpenSource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Opens the source of the method or class selected.
 */
public class OpenSourceAction extends Action {
	private Object selected;

	public OpenSourceAction(String text) {
		super(text);
	}

	/**
	 * Takes the first element of a structured selection as what to open.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		selected = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement()
				: null;
	}

	public void run() {
		if (selected != null)
			OpenSource.openSource(selected);
	}
}
