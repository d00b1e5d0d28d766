/*
 * Modal dialog for choosing which slices get columns in the table view: the workspace base, then
 * each subset. Each slice becomes a horizontal row with a color icon and a checkbox, ticked when
 * some table column already belongs to that slice. On OK, actionPerformed maps each row back to
 * its slice by position and hands the ticked slices to the view. It then asks the view to rebuild
 * its structure and data, and disposes the dialog.
 */
package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import torrerio.data.DataTable;
import torrerio.data.Slice;
import torrerio.ui.ColorIcon;
import torrerio.ui.Workspace;

public class TableViewSliceSelectionDialog extends JDialog implements
		ActionListener {

	// UI
	protected JPanel _list;
	protected JButton _closeButton;

	// UI constants
	protected static final String CLOSE = "OK";

	// Table view
	protected TableView _tableView;

	/**
	 * Constructor.
	 */
	public TableViewSliceSelectionDialog(TableView tableView) {
		super(tableView.getJFrame(), "Choose slices", true);
		_tableView = tableView;
		Workspace workspace = _tableView.workspace();

		// Create ui
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Container panel = getContentPane();
		panel.setLayout(new BorderLayout());
		JPanel separator = new JPanel();
		separator.setLayout(new FlowLayout());
		panel.add(separator, BorderLayout.CENTER);

		// Slice list panel
		_list = new JPanel();
		_list.setLayout(new BoxLayout(_list, BoxLayout.Y_AXIS));
		JScrollPane pane = new JScrollPane(_list);
		// The fixed 200 by 200 size makes a long slice list scroll inside the pane instead of
		// growing the dialog.
		pane.setPreferredSize(new Dimension(200, 200));
		separator.add(pane);

		// Add base, then the subsets
		addSliceToList(workspace.base());
		// Rows are added base first, then subsets in index order; actionPerformed maps row 0 to
		// the base and row i to subset i-1 from this order.
		for (int i = 0; i < workspace.numSubsets(); i++) {
			addSliceToList(workspace.subset(i));
		}

		// Close button
		_closeButton = new JButton(CLOSE);
		_closeButton.addActionListener(this);
		JPanel bpane = new JPanel(new FlowLayout());
		bpane.add(_closeButton);
		panel.add(bpane, BorderLayout.SOUTH);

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

			// Compile list of selected slices
			Vector slices = new Vector();
			int numSlices = _list.getComponentCount();
			for (int i = 0; i < numSlices; i++) {
				Box box = (Box) _list.getComponent(i);
				// Child 1 of each row box is the checkbox, because addSliceToList adds the icon
				// label first.
				JCheckBox cb = (JCheckBox) box.getComponent(1);
				if (cb.isSelected()) {
					// Reads the workspace again to turn the row position into a slice, so it
					// expects the same subsets as when the dialog was built.
					slices.addElement(i == 0 ? _tableView.workspace().base()
							: _tableView.workspace().subset(i - 1));
				}
			}
			_tableView.setSlices(slices);
			_tableView.updateTableStructure();
			_tableView.updateTableData();
			dispose();
		}
	}

	/**
	 * Add a slice to the selection list.
	 */
	protected void addSliceToList(Slice slice) {
		DataTable table = _tableView.model();
		JCheckBox cb = new JCheckBox(slice.name());
		JLabel label = new JLabel();
		label.setIcon(ColorIcon.createColorIcon(
				_tableView.workspace().color(slice), cb));
		// Four pixels of empty space on the left and right separate the icon from the row edge and
		// the checkbox.
		label.setBorder(new EmptyBorder(0, 4, 0, 4));
		Box box = Box.createHorizontalBox();
		box.add(label);
		box.add(cb);
		// Trailing glue keeps the icon and checkbox pushed to the left of the row.
		box.add(Box.createHorizontalGlue());
		_list.add(box);

		// Select the slice if it's already in the table
		for (int j = 0; j < table.getColumnCount(); j++) {
			// Slices are matched by identity, not equals; the first matching column ticks the box.
			if (slice == table.getColumn(j).slice()) {
				cb.setSelected(true);
				break;
			}
		}
	}
}
