package torrerio.util;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have column values, for display in a JTreeTable. The column
 * whose class is TreeTableModel itself is the one drawn as the tree.
 */
public interface TreeTableModel extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object value, Object node, int column);
}
