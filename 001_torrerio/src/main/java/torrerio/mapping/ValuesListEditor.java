/*
 * Shows the choices for one column in a multi-selection JList and copies the selection back into
 * _values on apply. The choices come from setAll or populate; without them, the list shows only
 * the current values, all selected.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

import torrerio.data.DataAdapter;

/**
 * An editor for data sets, using a list.
 *
 */
public class ValuesListEditor extends ValuesEditor
{
	protected Vector _all = null;
	protected JList  _list = new JList();

public ValuesListEditor(DataAdapter adapter, int attribute, Vector values)
{
	super(adapter, attribute, values);

	JScrollPane pane = new JScrollPane(_list);
	pane.setPreferredSize(new Dimension(180, 180));

	setState();

	setLayout(new BorderLayout());
	add(pane, BorderLayout.CENTER);
}

public void apply()
{
	if (_values == null)
	{
		_values = new Vector();
	}
	// The selection replaces the contents of the same Vector that was passed in, so whoever holds
	// it sees the result.
	_values.removeAllElements();

	Object[] values = _list.getSelectedValues();
	for (int i = 0; i < values.length; i++)
	{
		_values.addElement(values[i]);
	}
}

public void populate()
{
	setAll(adapter().all().uniqueValues(attribute()));
}

public void setAll(Vector all)
{
	_all = all;
	setState();
}

protected void setState()
{
	if (_all == null)
	{
		if (_values != null)
		{
			// no _all specified
			// clone _values to get the list and select all
			Vector data = (Vector)_values.clone();
			_list.setListData(data);
			_list.addSelectionInterval(0, _values.size() - 1);
		}
	}
	else
	{
		// The list gets a copy, so later changes to _all or _values do not alter what it shows.
		// Values missing from _all are skipped: with _all [a, b, c] and _values [c, x], only index
		// 2 is selected.
		Vector data = (Vector)_all.clone();
		_list.setListData(data);
		if (_values != null)
		{
			Enumeration valueElements = _values.elements();
			while (valueElements.hasMoreElements())
			{
				Object valueData = valueElements.nextElement();
				int i = _all.indexOf(valueData);
				if (i >= 0)
				{
					_list.addSelectionInterval(i, i);
				}
			}
		}
	}
}

public void setValues(Vector values)
{
	_values = values;
	setState();
}

public Vector values()
{
	Vector result = new Vector();
	// Needs _values set by apply or setValues; the result is a fresh copy.
	int size = _values.size();
	for (int i = 0; i < size; i++)
	{
		result.addElement(_values.elementAt(i));
	}

	return result;
}

}
