/*
 * Menu action listener that holds a view kind, a data type, a selection flag and a transformation,
 * and on each action asks the workspace to open that view with exactly those four values.
 */
package torrerio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torrerio.data.DataAdapter;
import torrerio.tasks.Transformation;

public class OpenViewAdapter implements ActionListener {

	protected Workspace _workspace;
	protected int _view;
	protected DataAdapter _type;
	protected boolean _selectedOnly;
	protected Transformation _transformation;

	public OpenViewAdapter(Workspace workspace, int view, DataAdapter adapter,
		boolean selectedOnly, Transformation transformation) {
		_workspace = workspace;
		_type = adapter;
		_view = view;
		_selectedOnly = selectedOnly;
		_transformation = transformation;
	}

	public void actionPerformed(ActionEvent ae) {
		_workspace.openView(_view, _type, _selectedOnly, _transformation);
	}
}
