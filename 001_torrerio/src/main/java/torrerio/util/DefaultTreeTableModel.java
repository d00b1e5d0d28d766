package torrerio.util;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * DefaultTreeModel with columns; subclasses supply the column count, names, classes and values.
 */
public abstract class DefaultTreeTableModel extends DefaultTreeModel implements TreeTableModel {

	public DefaultTreeTableModel(TreeNode root) {
		super(root);
	}

	/**
	 * Only the tree column is editable, so clicks there reach the tree and expand or collapse
	 * nodes.
	 */
	public boolean isCellEditable(Object node, int column) {
		return getColumnClass(column) == TreeTableModel.class;
	}

	/**
	 * Values are read-only; nothing is stored.
	 */
	public void setValueAt(Object value, Object node, int column) {
	}
}
