package com.ibm.rational.pd.prof.ui.views.internal;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The tool tip of a graph canvas: the graph's tool tip text of the node or arc under the mouse,
 * in a small window next to the pointer. Moving the mouse or leaving the canvas hides it.
 */
public class ToolTip
{
	private Canvas _canvas;
	private DirectedGraph _graph;
	private Shell _tipShell;
	private Label _tipLabel;
	private static final Color TIP_BACKGROUND = new Color(255, 255, 225);

	public ToolTip(Canvas canvas)
	{
		_canvas = canvas;
		Listener hide = new Listener()
		{
			public void handleEvent(Event event)
			{
				if (event.type == SWT.Dispose)
					disposeToolTip();
				else
					hideToolTip();
			}
		};
		_canvas.addListener(SWT.MouseMove, hide);
		_canvas.addListener(SWT.MouseExit, hide);
		_canvas.addListener(SWT.MouseDown, hide);
		_canvas.addListener(SWT.Dispose, hide);
	}

	/**
	 * @param graph gives the tip texts
	 * @param layout the layout of the canvas; the tips need only the graph
	 */
	public void setGraph(DirectedGraph graph, DirectedGraphLayout layout)
	{
		_graph = graph;
	}

	/**
	 * Shows the tip of a node or arc next to the pointer; null, or anything else, hides it. The
	 * texts come from the graph, whose labels follow the same package, class and argument settings
	 * (the page passes them to the graph when it reads its preferences).
	 */
	public void setToolTipObject(GRFObject object, boolean showPackage, boolean showClass, boolean showArgs)
	{
		String text = null;
		if (_graph != null && object instanceof GRFNode)
			text = _graph.getNodeToolTip((GRFNode) object);
		else if (_graph != null && object instanceof GRFArc)
			text = _graph.getArcToolTip((GRFArc) object);
		if (text == null || text.length() == 0 || _canvas.isDisposed())
		{
			hideToolTip();
			return;
		}
		Display display = _canvas.getDisplay();
		if (_tipShell == null || _tipShell.isDisposed())
		{
			_tipShell = new Shell(_canvas.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
			FillLayout layout = new FillLayout();
			// a 1 pixel black frame around the text
			layout.marginWidth = 1;
			layout.marginHeight = 1;
			_tipShell.setLayout(layout);
			// Fixed colours: the themes' tool tip colours are not always a readable pair
			_tipShell.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
			_tipLabel = new Label(_tipShell, SWT.NONE);
			_tipLabel.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			_tipLabel.setBackground(TIP_BACKGROUND);
		}
		_tipLabel.setText(text);
		Point size = _tipShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point at = display.getCursorLocation();
		_tipShell.setBounds(at.x + 12, at.y + 16, size.x, size.y);
		_tipShell.setVisible(true);
	}

	private void hideToolTip()
	{
		if (_tipShell != null && !_tipShell.isDisposed())
			_tipShell.setVisible(false);
	}

	/**
	 * Hides the tip and disposes of its window; the next tip makes a new one.
	 */
	public void disposeToolTip()
	{
		if (_tipShell != null && !_tipShell.isDisposed())
			_tipShell.dispose();
		_tipShell = null;
		_tipLabel = null;
	}
}
