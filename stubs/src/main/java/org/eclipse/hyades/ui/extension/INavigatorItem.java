// Stand-in for the TPTP interface org.eclipse.hyades.ui.extension.INavigatorItem: only the members
// this project calls.
package org.eclipse.hyades.ui.extension;

/**
 * An item shown in a navigator tree that is not a model object itself, like a heap dump entry
 * under its process.
 */
public interface INavigatorItem {
	/**
	 * @return the model object the item stands for
	 */
	Object getData();

	/**
	 * @return the item or model object the item is shown under
	 */
	Object getParent();
}
