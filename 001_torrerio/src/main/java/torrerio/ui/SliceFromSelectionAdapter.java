/*
 * Turns a click on a slice menu item into a workspace operation on the current selection. The
 * command string fixed at construction picks the operation: create one subset, create one subset
 * per element, create a subset with the flag set, or narrow or exclude from the given slice.
 */
package torrerio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torrerio.data.Slice;
import torrerio.main.Torrerio;
import torrerio.models.SelectionModel;

public class SliceFromSelectionAdapter implements ActionListener
{
	protected Workspace _workspace;
	protected String    _command;
	protected Slice     _slice;
	
	public SliceFromSelectionAdapter(Workspace w, 
	                                 String s, 
	                                 Slice l)
	{
		_workspace = w;
		_command = s;
		_slice = l;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// The selection is read when the item is clicked, not when the adapter was built.
		SelectionModel _selection = Torrerio.selectionModel();
		// Commands are matched by string equality against the menu constants; a string that
		// matches none of them does nothing.
		if (_command.equals(SliceFromSelectionMenu.CREATE_SLICE_FROM_ALL))
    {
			_workspace.addSubsetFromObjects(_selection.type(), _selection.elements(),
			                                false);
    }
		else if (_command.equals(SliceFromSelectionMenu.CREATE_SLICE_FROM_EACH))
    {
			_workspace.addSubsetsFromObjects(_selection.type(), _selection.elements());
    }
		else if (_command.equals(SliceFromSelectionMenu.CREATE_SLICE_FROM_COMPLEMENT))
    {
			// This is the same call as the first branch, but with the final flag true.
			_workspace.addSubsetFromObjects(_selection.type(), _selection.elements(),
			                                true);
    }
		else if (_command.equals(SliceFromSelectionMenu.MODIFY_SLICE))
    {
			// Only this branch and the next use _slice, which may be null for the create commands.
			// Both pass the selection type's own attribute and differ only in the final flag.
			_workspace.modifySliceFromValues(_slice, _selection.type(),
			                                 _selection.type().getThisAttribute(),
			                                 _selection.elements(), false);
    }
	  else if (_command.equals(SliceFromSelectionMenu.EXCLUDE_FROM_SLICE))
    {
			_workspace.modifySliceFromValues(_slice, _selection.type(),
                                       _selection.type().getThisAttribute(),
                                       _selection.elements(), true);
    }
	}
}
