// Stand-in for the TPTP interface org.eclipse.hyades.ui.extension.INavigatorContribution: only the
// members this project calls.
package org.eclipse.hyades.ui.extension;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Adds items (INavigatorItem) under model objects of the profiling navigator, and actions to its
 * context menu. PDProjectExplorer asks each contribution added to it.
 */
public interface INavigatorContribution {
	/**
	 * @return the items to show under the element, possibly empty
	 */
	List getChildren(Object element);

	/**
	 * @return true if the element may have items of this contribution under it
	 */
	boolean hasChildren(Object element);

	/**
	 * @return the items changed since they were saved
	 */
	Collection getModifiedItems();

	/**
	 * Adds the contribution's actions for the selection to the navigator's context menu.
	 */
	void fillContextMenu(IMenuManager menu, IStructuredSelection selection);

	void dispose();
}
