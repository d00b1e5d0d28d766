/*
 * Shows a modal dialog for editing a slice: an Options tab from a FilterOptionsEditor and a
 * Queries tab with one QueryEditor per schema adapter, leaving out slice and invocation-group
 * adapters. The constructor builds the editors, lays them out through createGUI and then shows the
 * dialog, which blocks until it is disposed. All three buttons report to actionPerformed, which
 * tells them apart by their label. Saving applies the options and every query editor, closes the
 * dialog and announces the change with a FilterChangeEvent.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import torrerio.data.DataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.Slice;
import torrerio.data.SliceDataAdapter;
import torrerio.event.FilterChangeEvent;

/**
 * The editor for a slice.
 *
 */
public class SliceEditor extends JDialog implements ActionListener
{
	protected Slice             _slice;
	protected FilterOptionsEditor _filterOptionsEditor;
	/**
	 * Maps each DataAdapter to the QueryEditor built for it; it is filled before createGUI runs,
	 * and createGUI only adds tabs for adapters found here.
	 */
	protected Hashtable         _queryEditors;

	protected static final String SAVE_AND_CLOSE = "Save and Close";
	protected static final String CLEAR         = "Clear Slice Criteria";
	protected static final String CANCEL        = "Cancel";

public SliceEditor(Frame frame, Slice slice)
{
	super(frame,
		  "Slice definition:  " + slice.name(),
		  true);

	_slice = slice;
	_filterOptionsEditor = new FilterOptionsEditor(slice);
	_queryEditors = new Hashtable();

	Enumeration adapters = _slice.schema().adapters();
	while (adapters.hasMoreElements())
	{
		DataAdapter adapter = (DataAdapter)adapters.nextElement();
		if (
			!((adapter instanceof SliceDataAdapter) ||
			  (adapter instanceof InvocationGroupDataAdapter)))
		{
			_queryEditors.put(
				adapter, new QueryEditor(adapter, _slice.query(adapter)));
		}
	}

	// createGUI reads _queryEditors, so the editors must exist first; show() comes last because a
	// modal dialog blocks here until it is closed.
	createGUI();
	setSize(600, 300);
	Point p = frame.getLocation();
	setLocation(p.x + 25, p.y + 25);
	show();
}

// ActionListener implementation

public void actionPerformed(ActionEvent ae)
{
	if (ae.getSource() instanceof JButton)
	{
		JButton button = (JButton)ae.getSource();
		// Buttons are told apart by their label, so each label must stay equal to its constant.
		if (button.getText().equals(SAVE_AND_CLOSE))
		{
			_filterOptionsEditor.apply();
			Enumeration editors = _queryEditors.elements();
			while (editors.hasMoreElements())
			{
				QueryEditor qe = (QueryEditor)editors.nextElement();
				try
				{
					qe.apply();
				}
				catch (QuerySpecificationException e)
				{
					System.err.println(e);
					// A query that fails to apply leaves the dialog open and sends no event;
					// editors applied earlier, in the Hashtable's unspecified order, keep their
					// changes.
					return;
				}
			}
			dispose();
			new FilterChangeEvent(_slice, FilterChangeEvent.MODIFIED).
				deliver();
		}
		else if (button.getText().equals(CLEAR))
		{
			Enumeration editors = _queryEditors.elements();
			while (editors.hasMoreElements())
			{
				QueryEditor qe = (QueryEditor)editors.nextElement();
				qe.clear();
			}
		}
		else if (button.getText().equals(CANCEL))
		{
			dispose();
		}
	}
}

public void createGUI()
{
	Container pane = getContentPane();
	pane.setLayout(new BorderLayout());

	JTabbedPane entityTabbedPane = new JTabbedPane(JTabbedPane.TOP);
	entityTabbedPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	pane.add(entityTabbedPane);

	entityTabbedPane.add(_filterOptionsEditor, "Options");
	JTabbedPane queryTabbedPane = new JTabbedPane(JTabbedPane.TOP);

	// Walking the schema again, rather than the Hashtable, keeps the query tabs in the schema's
	// adapter order; a null lookup marks an excluded adapter.
	Enumeration adapters = _slice.schema().adapters();
	while (adapters.hasMoreElements())
	{
		DataAdapter adapter = (DataAdapter)adapters.nextElement();
		QueryEditor qe = (QueryEditor)_queryEditors.get(adapter);
		if (qe != null)
		{
			queryTabbedPane.add(new JScrollPane(qe),
								adapter.pluralName());
		}
	}
	entityTabbedPane.add(queryTabbedPane, "Queries");

	JPanel buttonPane = new JPanel();
	pane.add(buttonPane, BorderLayout.SOUTH);

	JButton button = new JButton(SAVE_AND_CLOSE);
	buttonPane.add(button);
	button.addActionListener(this);

	button = new JButton(CLEAR);
	buttonPane.add(button);
	button.addActionListener(this);

	button = new JButton(CANCEL);
	buttonPane.add(button);
	button.addActionListener(this);
}

}
