/*
 * Renders every body cell of the table view through one shared label. It chooses between blank,
 * bar, formatted text and slice-icon displays from the cell value and from the column description
 * held by the view. For each column it checks whether the model column is percent-of-base and
 * whether the description asks for a bar or slice coloring. Bars reuse the single BarIcon, sized
 * to the cell rectangle. Because the label and icon are shared, each branch sets text and icon
 * again, and the final lines reset the tooltip, opacity and background on every call.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.text.FieldPosition;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import torrerio.data.DataTable;
import torrerio.data.Slice;
import torrerio.entities.Burst;
import torrerio.statistics.Statistic;
import torrerio.ui.BarIcon;
import torrerio.ui.ColorIcon;
import torrerio.values.ColorJObjectValue;

/**
 * Renders table cells.
 */
public class TableViewTableCellRenderer implements TableCellRenderer {

	// Table view
	final TableView _tableView;

	// UI objects
	final JLabel _label;
	final BarIcon _bar;

	// Formating
	static final NumberFormat _numberFormat;
	static final NumberFormat _percentFormat;
	static final Color _defaultBarColor = new Color(128, 128, 255);
	static {
		// Percent format always shows one decimal, e.g. 0.1234 as 12.3%. Numbers show up to four
		// decimals and none when whole, e.g. 2.0 as 2 and 3.14159 as 3.1416.
		_percentFormat = NumberFormat.getPercentInstance();
		_percentFormat.setMaximumFractionDigits(1);
		_percentFormat.setMinimumFractionDigits(1);
		_numberFormat = NumberFormat.getNumberInstance();
		_numberFormat.setMinimumFractionDigits(0);
		_numberFormat.setMaximumFractionDigits(4);
	}

	/**
	 * Constructor.
	 */
	public TableViewTableCellRenderer(TableView viewSite) {
		_tableView = viewSite;

		// Set up ui
		_label = new JLabel();
		_label.setBorder(null);
		_bar = new BarIcon(_defaultBarColor, Color.white);
	}

	/**
	 * Return the renderer for a cell.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean selected, boolean focused, int row, int col) {
		DataTable model = (DataTable) table.getModel();
		// The model index, not the view index, selects both the data column and the view's column
		// description, so reordered columns stay matched.
		int index = table.getColumnModel().getColumn(col).getModelIndex();

		boolean percentOfBase = model.getColumn(index).percentOfBase();
		// Description of this column
        TableViewColumnDescription column = _tableView.column(index);
        column.attribute();

		String text = "";
		if (value == null) {
			_label.setText("");
			_label.setIcon(null);

		} else if (value instanceof ColorJObjectValue) {
			Color color = ((ColorJObjectValue) value).color();
			Rectangle bounds = table.getCellRect(row, col, false);
			// A color value is drawn as a full bar: range 0 to 100, value 100, painted in that
			// color.
			double max = 100.0;
			double min = 0.0;
			_bar.setValues(bounds.height, bounds.width, min, max, max);
			_bar.setColor(color);
			_label.setText("");
			_label.setIcon(_bar);
			text = value.toString();

		} else {

			if (percentOfBase) {
				// Percent-of-base columns are cast to Number here, so they must hold numeric
				// values.
				text = _percentFormat.format(((Number) value).doubleValue());

			} else if (value instanceof Number) {
				text = _numberFormat.format(value, new StringBuffer(),
						new FieldPosition(0)).toString();

			} else {
				text = value.toString();
			}

			// Setup ui objects and data
			if (column.showBar()) {

				Rectangle bounds = table.getCellRect(row, col, false);
				double max;
				double min;

				// Percent-of-base bars span 0 to 1, so 0.25 lies a quarter of the way along. Other
				// bars span 0 to the column statistic's max, so 5 with a max of 20 also lies a
				// quarter along.
				if (percentOfBase) {
					max = 1.0;
					min = 0.0;
				} else {
					Statistic statistic = model.statistics(index);
					min = 0.0;
					max = statistic.max();
				}
				// Bar columns must hold Number values, since the value is cast here.
				_bar.setValues(bounds.height, bounds.width, min, max,
						((Number) value).doubleValue());

				if (column.colorBySlice()) {
					// Slice coloring looks up the data-set object behind this table row and takes
					// its color from the workspace's filter mapping.
					_bar.setColor(_tableView.workspace().filterMapping().color(
							model.getDataSet().getObject(model.getDataIndex(row))));
				} else {
					_bar.setColor(_defaultBarColor);
				}

				_label.setText("");
				_label.setIcon(_bar);

			} else {

				// Number, Burst and Statistic values align right; everything else aligns to the
				// leading edge.
				if (value instanceof Number || value instanceof Burst
					|| value instanceof Statistic) {
	                _label.setHorizontalAlignment(JLabel.RIGHT);
	            } else {
	                _label.setHorizontalAlignment(JLabel.LEADING);
	            }
				_label.setIcon(null);
				_label.setText(text);

				// Set slice color for slice attribute
				if (column.colorBySlice()) {
					_label.setForeground(_tableView.workspace().filterMapping()
							.color(
									model.getDataSet()
											.getObject(model.getDataIndex(row))));
				} else {
					// Resetting to black is needed because the shared label may still carry a
					// slice color from an earlier cell.
					_label.setForeground(Color.black);
				}
			}
			// Show slice icon next to text
			if (value instanceof Slice) {
				// A Slice value also gets its color icon, replacing whatever icon was set above;
				// the base slice additionally gets a "[Base]" prefix.
				_label.setIcon(ColorIcon.createColorIcon(_tableView.workspace()
						.color((Slice) value), _label));

				// Show if the slice is the base slice
				if (value == _tableView.workspace().base()) {
					_label.setText( new StringBuffer().append("[Base]  ").append(text).toString());
				}
			}
		}
		_label.setToolTipText(text);
		_label.setOpaque(true);
		// Selected cells get a yellow background; opacity must be on for any background to paint.
		_label.setBackground(selected ? Color.yellow : Color.white);
		return _label;
	}
}
