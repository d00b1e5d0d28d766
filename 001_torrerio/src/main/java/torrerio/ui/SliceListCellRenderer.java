package torrerio.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import torrerio.data.Slice;

/**
 * override to provide customized rendering for an item 
 * that is visible in a list.
 */

public class SliceListCellRenderer extends DefaultListCellRenderer
{
	protected Workspace _workspace;
	
	public SliceListCellRenderer(Workspace w)
	{
		_workspace = w;
	}
	
	/**
	 * Have the <code>JLabel</code> superclass 
	 * supply the text and 
	 * override the icon with a colored icon 
	 * for the slice
	 */
	public Component getListCellRendererComponent(
         JList list,
         Object value,            // value to display
         int index,               // cell index
         boolean isSelected,      // is the cell selected
         boolean cellHasFocus)    // the list and the cell have the focus
	{
		// The focus flag is forced to false, so a cell never draws a focus border. The label text
		// comes from value.toString().
		JLabel l = (JLabel)super.getListCellRendererComponent(list, value, index,
		                                                      isSelected, false);
		
		// value must be a Slice and _workspace a GUIWorkspace, otherwise a ClassCastException is
		// thrown. The icon is set again on every call because the renderer label is reused.
		l.setIcon(ColorIcon.createColorIcon(((GUIWorkspace)_workspace).color((Slice)value), l));
		
	  return l;
	}
}
