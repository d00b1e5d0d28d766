/*
 * An AWT panel that wraps a LegendCanvas for a Mapping and rebuilds or refreshes it when asked,
 * then revalidates the enclosing Frame.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;

/**
 * Build a legend.  The legend supports both vertical and horizontal layout.
 */

public
class Legend extends Panel
{
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    protected LegendCanvas _canvas;
    protected int _orientation;

public
Legend(Mapping mapping, int orientation)
{
    super();
    _orientation = orientation;
    setLayout(new BorderLayout());
    _canvas = new LegendCanvas(mapping, orientation);
    add(_canvas, BorderLayout.CENTER);
    // The canvas already holds this mapping, so this first call only refreshes it in place.
    updateLegend(mapping);
}
public int
orientation()
{
    return _orientation;
}
public void
updateLegend()
{
    updateLegend(_canvas.mapping());
}
/**
 * Update the legend, replacing it if the mapping has changed.
 */
public void
updateLegend(Mapping mapping)
{
    if (_canvas != null && _canvas.mapping() != mapping)
	{
	    remove(_canvas);
	}
    if (_canvas != null && _canvas.mapping() == mapping)
	{
	    _canvas.updateLegendCanvas();
	}
    else
	{
	    _canvas = new LegendCanvas(mapping, _orientation);
	    // With BorderLayout, add without a constraint places the canvas in the centre, where the
	    // old one was.
	    add(_canvas);
	}
    Component   c = this;
    // Walks up to the nearest Frame and validates it so the layout takes in the canvas's new size.
    // Without a Frame ancestor nothing is validated.
    while ((c = c.getParent()) != null)
	{
	    if (c instanceof Frame)
		{
		    c.validate();
		    break;
		}
	}
}
}
