// Stand-in for the TPTP interface org.eclipse.hyades.ui.extension.INavigatorItem: only the members
// this project calls.
package org.eclipse.hyades.ui.extension;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

/**
 * An item shown in a navigator tree that is not a model object itself, like a heap dump entry
 * under its process. Navigator contributions make them.
 */
public interface INavigatorItem extends IAdaptable {
	/**
	 * @return the model object the item stands for
	 */
	Object getData();

	/**
	 * @return the item or model object the item is shown under
	 */
	Object getParent();

	/**
	 * @return the items shown under this one
	 */
	List getChildren();

	boolean hasChildren();

	/**
	 * @return the label shown in the navigator
	 */
	String getText();

	/**
	 * @return the icon shown in the navigator, null for none
	 */
	Image getImage();

	/**
	 * @return what kind of item it is
	 */
	String getType();

	boolean isDeleteEnabled();

	boolean isSaveEnabled();

	boolean isUnloadEnabled();

	void save(boolean force);

	void unload(boolean force);

	/**
	 * @param resourceOnly true to delete only the saved data, false to delete the item from the
	 *            navigator too
	 * @param subitems true to delete the items under it too
	 */
	void delete(boolean resourceOnly, boolean subitems);
}
