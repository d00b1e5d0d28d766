// Stand-in for the TPTP interface org.eclipse.hyades.ui.internal.navigator.INavigator: only the
// members this project calls.
package org.eclipse.hyades.ui.internal.navigator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * A navigator view: its viewer and what is selected in it.
 */
public interface INavigator {
	/**
	 * @return the viewer showing the navigator's tree, null before the view made its controls
	 */
	StructuredViewer getViewer();

	/**
	 * @return the selection of the viewer, empty if there is no viewer
	 */
	IStructuredSelection getStructuredSelection();
}
