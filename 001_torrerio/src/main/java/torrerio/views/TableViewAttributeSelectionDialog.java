/*
 * Modal dialog that lets the user pick which viewable attributes a table view shows. The
 * constructor reads the adapter's viewable attribute ids into _attributes and builds one checkbox
 * per id, in the same order, inside _list. It ticks the ids that already have a table column, then
 * packs and shows itself; because the dialog is modal, setVisible blocks until it closes. On OK,
 * actionPerformed pairs each checkbox with the id at the same index, hands the ticked ids to the
 * table view, asks it to rebuild its structure and data, and disposes the dialog.
 */
package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

import torrerio.data.DataAdapter;
import torrerio.data.DataColumn;
import torrerio.data.DataTable;

public class TableViewAttributeSelectionDialog extends JDialog implements ActionListener {

	// UI
	protected JPanel _list;
	protected JButton _closeButton;

	// UI constants
	protected static final String CLOSE = "OK";

	// Table view
	protected TableView _tableView;

	// Available attributes
	protected Vector _attributes;

	/**
	 * Constructor.
	 */
	public TableViewAttributeSelectionDialog(TableView tableView) {
		super(tableView.getJFrame(), "Choose attributes", true);
		_tableView = tableView;
		DataTable table = tableView.model();
		DataAdapter adapter = table.getDataSet().adapter();

		// Create ui
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Container panel = getContentPane();
		panel.setLayout(new BorderLayout());
		JPanel separator = new ScrollableJPanel();
		panel.add(separator, BorderLayout.CENTER);

		// Collect viewable attributes
		_attributes = new Vector();
		// The index of each id in _attributes equals the index of its checkbox in _list, and
		// actionPerformed relies on that pairing.
		int[] attrs = adapter.getViewableAttributes();
		for (int i = 0; i < attrs.length; i++) {
			_attributes.addElement(new Integer(attrs[i]));
		}

		// Add attribute names to this panel
		_list = new JPanel();
		_list.setLayout(new BoxLayout(_list, BoxLayout.Y_AXIS));
		for (int i = 0; i < _attributes.size(); i++) {
			int attribute = ((Integer) _attributes.elementAt(i)).intValue();
			DataColumn column = adapter.getColumn(attribute);
			JCheckBox cb = new JCheckBox(column.name());

			// Set attribute select if it's already in the table
			for (int j = 0; j < table.getColumnCount(); j++) {
				// Ticks the box when any current table column shows this attribute; break stops at
				// the first match.
				if (table.getColumn(j).attribute() == attribute) {
					cb.setSelected(true);
					break;
				}
			}
			_list.add(cb);
		}
		// Only _list goes into the scroll pane, so the children of _list are exactly the
		// checkboxes, in attribute order.
		separator.add(new JScrollPane(_list));

		// Close button
		_closeButton = new JButton(CLOSE);
		_closeButton.addActionListener(this);
		JPanel pane = new JPanel(new FlowLayout());
		pane.add(_closeButton);
		panel.add(pane, BorderLayout.SOUTH);

		// Show
		pack();
		setLocationRelativeTo(tableView.getJFrame());
		setVisible(true);
	}

	/**
	 * Handle button presses.
	 */
	public void actionPerformed(ActionEvent event) {

		if (event.getSource() == _closeButton) {

			// Compile list of selected attributes
			Vector attributes = new Vector();
			for (int i = 0; i < _attributes.size(); i++) {
				// The cast works because _list holds only checkboxes in _attributes order; any
				// other component added to _list would shift this pairing.
				JCheckBox cb = (JCheckBox) _list.getComponent(i);
				if (cb.isSelected()) {
					int attribute = ((Integer) _attributes.elementAt(i))
							.intValue();
					attributes.addElement(new Integer(attribute));
				}
			}
			// The selection is handed over before the two update calls so they see it; if nothing
			// is ticked, an empty Vector is passed.
			_tableView.setAttributes(attributes);
			_tableView.updateTableStructure();
			_tableView.updateTableData();
			dispose();
		}
	}

	/**
	 * Panel that does not track the viewport size.
	 */
	class ScrollableJPanel extends JPanel implements Scrollable {

		public Dimension getPreferredScrollableViewportSize() {
			return super.getPreferredSize();
		}

		/**
		 * Returning false from both tracking methods means that, inside a viewport, the panel
		 * keeps its preferred size instead of being stretched to fit.
		 */
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			// Block and unit scroll steps are both one pixel.
			return 1;
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			return 1;
		}
	}

}
