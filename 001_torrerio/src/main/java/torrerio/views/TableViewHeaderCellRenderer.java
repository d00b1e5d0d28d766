/*
 * Draws each column header of the table view as a raised panel. The attribute name sits on top;
 * for a column tied to a slice, the slice's color icon and name sit below. One panel instance is
 * reused for every header cell, so each header call resets both labels and the tooltip.
 */
package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

import torrerio.data.DataTable;
import torrerio.data.DataTableColumn;
import torrerio.data.Slice;
import torrerio.ui.ColorIcon;

/**
 * Renders table headers.
 */
public class TableViewHeaderCellRenderer extends JPanel implements TableCellRenderer {

	protected TableView _tableView;
	protected JLabel _attribute;
	protected JLabel _slice;

	/**
	 * Constructor.
	 */
	public TableViewHeaderCellRenderer(TableView tableView) {
		_tableView = tableView;

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		_attribute = new JLabel();
		_slice = new JLabel();
		add(_attribute, BorderLayout.NORTH);
		add(_slice, BorderLayout.SOUTH);

		_attribute.setHorizontalAlignment(JLabel.CENTER);
		_attribute.setVerticalAlignment(JLabel.CENTER);
		_slice.setHorizontalAlignment(JLabel.CENTER);
		_slice.setVerticalAlignment(JLabel.CENTER);
		_slice.setVerticalTextPosition(JLabel.CENTER);
		_slice.setHorizontalTextPosition(JLabel.RIGHT);
	}

	/**
	 * Return the header for the column.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {

		// Row -1 denotes the header; only then is the column name shown
		if (row == -1) {

			// Display attribute name
			DataTable model = (DataTable) table.getModel();
			// Converts the view column index to the model index, since view columns can be
			// reordered; the name and the column both come from the model.
			int index = table.getColumnModel().getColumn(col).getModelIndex();
			String name = model.getColumnName(index);
			String tooltip = name;
			DataTableColumn column = model.getColumn(index);
			Slice slice = column.slice();
			if (slice != null) {
				ColorIcon colorIcon = ColorIcon.createColorIcon(_tableView
						.workspace().color(slice), this);
				_slice.setIcon(colorIcon);
				String sliceName = slice.name();
				_slice.setText(sliceName);
				// With a slice the tooltip becomes the column's full name; without one it stays
				// the plain column name.
				tooltip = column.fullName();
			} else {
				// Clearing is needed because the shared panel may still show the previous header's
				// slice.
				_slice.setIcon(null);
				_slice.setText("");
			}
			_attribute.setText(name);
			setToolTipText(tooltip);
		}

		// For any row other than -1 nothing is updated, and the panel is returned as last set.
		return this;
	}
}
