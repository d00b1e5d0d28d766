// Stand-in for the TPTP class org.eclipse.hyades.trace.views.actions.internal.OpenTraceViewAction:
// only the members this project calls.
package org.eclipse.hyades.trace.views.actions.internal;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.ui.internal.navigator.INavigator;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * An action that opens a trace view on the object selected in the profiling navigator.
 */
public class OpenTraceViewAction extends Action {

	public OpenTraceViewAction(String text) {
		super(text);
	}

	/**
	 * @return the model object selected in the active navigator, null if there is none
	 */
	public EObject getMofObject() {
		INavigator navigator = HyadesUtil.getActiveNavigator();
		if (navigator == null || navigator.getViewer() == null
				|| !(navigator.getViewer().getSelection() instanceof IStructuredSelection)) {
			return null;
		}
		Object selected = ((IStructuredSelection) navigator.getViewer().getSelection()).getFirstElement();
		return selected instanceof EObject ? (EObject) selected : null;
	}
}
