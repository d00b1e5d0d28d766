package torrerio.util;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Presents a TreeTableModel as a table: table row i is the node the tree shows at row i, so the
 * rows follow the tree's expansion.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

	final JTree _tree;
	final TreeTableModel _treeTableModel;

	public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
		_tree = tree;
		_treeTableModel = treeTableModel;
		// Expanding or collapsing a node adds or removes rows below it.
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				fireTableDataChanged();
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				fireTableDataChanged();
			}
		});
		// Changes to the model reach this listener before the tree has updated its rows, so the
		// table is told later, once the tree is done.
		treeTableModel.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}
		});
	}

	void delayedFireTableDataChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}

	public int getColumnCount() {
		return _treeTableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return _treeTableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return _treeTableModel.getColumnClass(column);
	}

	/**
	 * The number of rows the tree currently shows.
	 */
	public int getRowCount() {
		return _tree.getRowCount();
	}

	/**
	 * Returns the node the tree shows at the given row.
	 */
	public Object nodeForRow(int row) {
		return _tree.getPathForRow(row).getLastPathComponent();
	}

	public Object getValueAt(int row, int column) {
		return _treeTableModel.getValueAt(nodeForRow(row), column);
	}

	public boolean isCellEditable(int row, int column) {
		return _treeTableModel.isCellEditable(nodeForRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		_treeTableModel.setValueAt(value, nodeForRow(row), column);
	}
}
