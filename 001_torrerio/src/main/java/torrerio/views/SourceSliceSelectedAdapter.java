/*
 * Action listener that, when fired, makes the given view take its data set from the slice captured
 * at construction.
 */
package torrerio.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torrerio.data.Slice;
import torrerio.ui.View;

public class SourceSliceSelectedAdapter
    implements ActionListener
{
    
    protected View _view;
	protected Slice _slice;

    
    public SourceSliceSelectedAdapter(View v, Slice slice) {
        super();
        _view = v;
		_slice = slice;
    }
    
    public void actionPerformed(ActionEvent e) {
		_view.setDataSetFromSlice(_slice);
    }
    
}
