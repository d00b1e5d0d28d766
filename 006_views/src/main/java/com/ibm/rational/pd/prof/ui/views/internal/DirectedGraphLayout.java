/*
 * Lays out a directed graph on a grid of columns and rows and paints it into an SWT canvas.
 * doLayout walks out-arcs from the root and puts each visible node one column past its parent,
 * using the deepest column at which any path reaches it. Each column is kept in a GridColumn, and
 * the columns are then given row offsets and row numbers. draw measures labels, sets expand
 * indicators, and paints arcs and then nodes at pixel positions of column or row times the
 * increment, times the zoom factor, plus a margin. Hit testing, drawOverview and getGraphSize
 * reuse the increment, zoom factor, gap, label sizes and right or bottom extents that the last
 * draw left behind, so they should follow a draw.
 */
package com.ibm.rational.pd.prof.ui.views.internal;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcTable;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeTable;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFObject;
import com.ibm.rational.pd.prof.ui.UiPlugin;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class DirectedGraphLayout 
{	
	/**
	 * Position in this vector is the column number; doLayout refills it, and getColumnIndex maps a
	 * mouse x back to an index here.
	 */
	private Vector _columns = null;	
	private Bezier _bezier = null;
	private Point _size = null;
	/**
	 * When true, the next draw remeasures every label and recomputes the column spacing
	 * _xIncrement.
	 */
	private boolean _reloadPrefs = true;

	public void setPrefs(GraphPreferences prefs) { this.prefs = prefs; _reloadPrefs = true; }
	public void setReloadPrefs(boolean reloadPrefs) { _reloadPrefs = reloadPrefs; }

	private int PlusMinusDim_1_4 = 2;
	private int PlusMinusDim_1_2 = 5;
	private int PlusMinusDim_3_4 = 7;
	private int PlusMinusDim_1_1 = 9;
	
	private Image plus;
	private Image minus;
	private Image slant;
	private Canvas _canvas;
	
	private int _gap = 0;
	private final int _xOffset = 4;
	private int _xIncrement = 160;
	private int _yIncrement = 20;	
	private final int _xMargin = 20;
	private final int _yMargin = 20;
	
	private final int FONT_HEIGHT_BASE = 8;
	private int _fontHeight = FONT_HEIGHT_BASE;
	private boolean zoomChanged = false;

	/**
	 * Ignores non-positive or unchanged heights. The zoom factor is relative to the base height 8,
	 * so height 12 gives 1.5, and arcs are only drawn from height 6 upward.
	 */
	public void setFontHeight(int height)
	{
		if (height > 0 && height != _fontHeight)
		{
			if (height != _fontHeight) zoomChanged = true;
			_fontHeight = height;
			_zoomFactor = (float)_fontHeight / FONT_HEIGHT_BASE;
			_drawArcs = _fontHeight >= 6;
			_reloadPrefs = true;
		}
	}

	public boolean canDrawArcs() { return _drawArcs; }
	
	/**
	 * Cuts the label to prefs.maxChars and appends "...", so a label one character too long ends
	 * up maxChars + 3 characters. It stores the label and its pixel extent in the view info, where
	 * drawNode, the hit tests and the arc anchors read them.
	 */
	private int computeNodeWidth(GRFNode node, GC gc)
	{
		String s = _dg.getNodeLabel(node);
		if (s.length() > prefs.maxChars)
		{
			s = s.substring(0, prefs.maxChars);
			s = s + "...";
		}
		GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)node.getViewInfo();
		nvi.setLabel(s);
		Point result = gc.stringExtent(s);
		nvi.setSize(result);
		return result.x;
	}
	
	private boolean _drawArcs = true;
	private double _zoomFactor = 1.0;
	private Point _grSize = new Point(0,0);
	
	/**
	 * Adds one more scaled column step and margin beyond the furthest node edge. With _rhsX 500,
	 * increment 160, margin 20 and zoom 1.5, the width is 500 + 270 = 770. The same Point object
	 * is returned and overwritten on every call.
	 */
	public Point getGraphSize()
	{
		_grSize.x = _rhsX + (int)Math.round((_xIncrement + _xMargin) * _zoomFactor);
		_grSize.y = _rhsY + (int)Math.round((_yIncrement + _yMargin) * _zoomFactor);
		return _grSize;
	}

	/**
	 * Furthest right and bottom pixel edges of visible nodes, grown by drawNode and reset to 0 at
	 * the start of each draw.
	 */
	private int _rhsX = 0;
	private int _rhsY = 0;

	public int rhsX() { return _rhsX; }
	public int rhsY() { return _rhsY; }
	
	private DirectedGraph _dg = null;
	private GraphPreferences prefs = null;
	
	/**
	 * Runs a full layout at once; doLayout does nothing while the graph has no root.
	 */
	public DirectedGraphLayout(Canvas canvas, DirectedGraph directedGraph, GraphPreferences gp) 
	{
		_canvas = canvas;
		_dg = directedGraph;
		prefs = gp;
		_columns = new Vector();
		_bezier = new Bezier();
		
		loadIndicators();
		doLayout(false);
	}
	
	/**
	 * Only the zoom font is released here; the indicator images come from the plugin.
	 */
	public void dispose() 
	{
		if (_zoomFont != null)
		{
			_zoomFont.dispose();
			_zoomFont = null;
		}
    }

	private Font _zoomFont = null;
	
	private void loadIndicators() 
	{
		plus = UiPlugin.getDefault().getPlusIndicator();
		minus = UiPlugin.getDefault().getMinusIndicator();
		slant = UiPlugin.getDefault().getSlantIndicator();
	}

	/**
	 * Applies prefs.fontHeight to a copy of the GC's font data; the do-while needs at least one
	 * FontData entry. The previous zoom font is disposed only after the GC has switched to the new
	 * one. Setting _fontHeight to 1 first makes setFontHeight treat any other height as a change,
	 * so the zoom factor, the arc flag and _reloadPrefs are recomputed on each call.
	 */
	public void setZoom(GC gc)
	{
		_fontHeight = 1;
		FontData[] fontData = gc.getFont().getFontData();
		int i = 0;
		do
		{
			fontData[i].setHeight(prefs.fontHeight);
			i++;
		} while(i < fontData.length);
		Font oldFont = _zoomFont;
		_zoomFont = new Font(_canvas.getDisplay(), fontData);
		gc.setFont(_zoomFont);
		if (oldFont != null) oldFont.dispose();
		setFontHeight(prefs.fontHeight);
		
	}
	
	public void draw(GC gc)
	{
		GRFNodeTable nodeTable = _dg.getNodeTable();
		GRFArcTable arcTable = _dg.getArcTable();

		gc.setForeground(prefs.colorText);
		gc.setBackground(prefs.colorTextBG);	
		
		setZoom(gc);

		// Every node is measured, hidden ones included. Column spacing is at least 160, otherwise
		// the widest label plus margin, so a widest label of 200 gives 220.
		if (_reloadPrefs)
		{
			int maxWidth = 0;

			for (int i = 0; i < _dg.getNumNodes(); i++) 
			{
				maxWidth = Math.max(maxWidth, computeNodeWidth((GRFNode)nodeTable.getNodes().get(i), gc));
			}
			if (maxWidth > 160)
				_xIncrement = maxWidth + _xMargin;
			else
				_xIncrement = 160;
			
			_reloadPrefs = false;
		}
		
		// The gap is first set here, so getArcInfo and indicatorHit use 0 until a draw has run.
		_gap = 4;
		_rhsY = 0;
		_rhsX = 0;
		
		// Indicators are set before arcs are drawn because getArcInfo shifts an arc's start past a
		// source node's indicator.
		for (int i = 0; i < _dg.getNumNodes(); i++) 
		{
			GRFNode node = (GRFNode)nodeTable.getNodes().get(i);
			GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)node.getViewInfo();
			
			if (!nvi.isVisible()) continue;
			
			setIndicator(node);
			
			if (nvi.getLabel() == null || nvi.getSize() == null)
				computeNodeWidth(node, gc);
		}
		
		// Arcs are drawn first so that node backgrounds cover the arc ends.
		if (_drawArcs)
		{
			for (int i = 0; i < _dg.getNumArcs(); i++) 
			{
				GRFArc a = (GRFArc)arcTable.getArcs().get(i);
				drawArc(a, gc);
			}		
		}
		
		for (int i = 0; i < _dg.getNumNodes(); i++) 
		{
			GRFNode n = (GRFNode)nodeTable.getNodes().get(i);
			drawNode(n, gc);
		}		
	}

	/**
	 * Scales the graph extents from the last draw into the overview canvas. With an overview 200
	 * wide and rhsX 800, hRatio is 0.25, so a node in column 2 with increment 160 at zoom 1 lands
	 * at x 80. Each visible node becomes a filled rectangle at least 1 pixel on each side.
	 */
	public void drawOverview(Canvas overview, ScrolledComposite sc, GC oGC)
	{
		GRFNodeTable nodeTable = _dg.getNodeTable();

		Color oldBG = oGC.getBackground();
		oGC.setBackground(prefs.colorBG);
		
		Rectangle oClientRect = overview.getClientArea();
		float hRatio = (float)oClientRect.width / (float)rhsX();
		float vRatio = (float)oClientRect.height / (float)rhsY();
		
		for (int i = 0; i < _dg.getNumNodes(); i++) 
		{
			GRFNode node = (GRFNode)nodeTable.getNodes().get(i);
			GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)node.getViewInfo();
			
			if (!nvi.isVisible()) continue;

			boolean isCurrent = nvi.isHighlighted() || _dg.getCurrentNode() == node;
			Point size = nvi.getSize();
			
			if (isCurrent)
			{
				// 1: leak highlight
				if (nvi.isHighlighted(1))
					oGC.setBackground(prefs.colorLeakHighlight);
				else
					oGC.setBackground(prefs.colorSelection);
			}
			else
				oGC.setBackground(prefs.colorFG);
			
			int x = (int)Math.round(((nvi.getCol() * _xIncrement) * _zoomFactor) * hRatio);
			int y = (int)Math.round(((nvi.getRow() * _yIncrement) * _zoomFactor) * vRatio);
			int w = Math.round(size.x * hRatio);
			if (w <= 0) w = 1;
			int h = Math.round(size.y * vRatio);
			if (h <= 0) h = 1;
			oGC.fillRectangle(x, y, w, h);
			// Background is reset after each node so the next node's colour choice starts from the
			// plain background.
			oGC.setBackground(prefs.colorBG);
		}
		
		Rectangle focusRect = new Rectangle(0,0,0,0);
		
		Log.verbose("Overview Client Rect = (" + oClientRect.x + ", " + oClientRect.y + ", " + oClientRect.width + ", " + oClientRect.height + ")");		

		// The viewport box is the scrolled composite's client size clamped to the graph extents,
		// then scaled. It is shrunk by one pixel so drawRectangle stays inside the overview, and
		// its origin is the scroll origin scaled by the same ratios.
		Rectangle pcRect = sc.getClientArea();
		Point pcOrigin = sc.getOrigin();
		focusRect.width = Math.round(Math.min(pcRect.width, rhsX()) * hRatio);
		focusRect.height = Math.round(Math.min(pcRect.height, rhsY()) * vRatio);

		focusRect.width = Math.min(oClientRect.width - 1, focusRect.width - 1);
		focusRect.height = Math.min(oClientRect.height - 1, focusRect.height - 1);
		focusRect.x = Math.round(pcOrigin.x * hRatio);
		focusRect.y = Math.round(pcOrigin.y * vRatio);
		
		Log.verbose("Focus Rect = (" + focusRect.x + ", " + focusRect.y + ", " + focusRect.width + ", " + focusRect.height + ")");

		Color oldFG = oGC.getForeground();
		oGC.setForeground(prefs.colorViewPort);
		oGC.drawRectangle(focusRect);
		
	    // Restores the caller's GC colours.
	    oGC.setBackground(oldBG);
		oGC.setForeground(oldFG);		
	}
	
	/**
	 * Pixel endpoints of one arc, plus two control points used only when bezier is set.
	 */
	private class ArcInfo
	{
		public Point from = new Point(0,0);
		public Point to = new Point(0,0);
		public Point ctrl1 = new Point(0,0);
		public Point ctrl2 = new Point(0,0);
		public boolean bezier = false;
	}
	
	/**
	 * One shared instance that getArcInfo overwrites on each call, so a caller must use the result
	 * before asking for another arc.
	 */
	private ArcInfo _arcInfo = new ArcInfo();

	/**
	 * The arc starts at the right edge of the source label at mid-height and ends 5 pixels left of
	 * the target's left edge; the target's y also uses the source label's height. When the end
	 * lies left of the start, the arc becomes a curve whose control points sit three font heights
	 * out and up, for example 24 pixels at font height 8.
	 */
	private ArcInfo getArcInfo(GRFArc a)
	{
		GRFGridNodeViewInfo fromNvi = (GRFGridNodeViewInfo)a.getFromNode().getViewInfo();
		GRFGridNodeViewInfo toNvi = (GRFGridNodeViewInfo)a.getToNode().getViewInfo();
		Point size = fromNvi.getSize();

		int startX = (int)Math.round((fromNvi.getCol() * _xIncrement) * _zoomFactor) + size.x + _xMargin;
		int startY = (int)Math.round((fromNvi.getRow() * _yIncrement) * _zoomFactor) + (size.y / 2) + _yMargin;
		
		int endX = (int)Math.round((toNvi.getCol() * _xIncrement) * _zoomFactor) + _xMargin;
		int endY = (int)Math.round((toNvi.getRow() * _yIncrement) * _zoomFactor) + (size.y / 2) + _yMargin;
		
		// Leave room for the indicator image when the source node shows one
		if (fromNvi.getIndicator() != 0)
			startX += _gap + plus.getBounds().width;
		endX -= 5;

		_arcInfo.from.x = startX;
		_arcInfo.from.y = startY;		
		_arcInfo.to.x = endX;
		_arcInfo.to.y = endY;
		
		if (endX < startX)
		{
			int off = _fontHeight * 3;
			_arcInfo.ctrl1.x = startX + off;
			_arcInfo.ctrl1.y = startY - off;
			_arcInfo.ctrl2.x = endX - off;
			_arcInfo.ctrl2.y = endY - off;
			_arcInfo.bezier = true;
		}
		else
			_arcInfo.bezier = false;
						
		return _arcInfo;
	}

	/**
	 * The visible flag is cleared first, so an arc with a hidden end stays invisible and is
	 * skipped by arcUnderPoint.
	 */
	public void drawArc(GRFArc a, GC gc) 
	{		
		GRFArcViewInfo avi = (GRFArcViewInfo)a.getViewInfo();
		avi.clearVisible();
		GRFGridNodeViewInfo fromNvi = (GRFGridNodeViewInfo)a.getFromNode().getViewInfo();
		if (!fromNvi.isVisible()) return;
		GRFGridNodeViewInfo toNvi = (GRFGridNodeViewInfo)a.getToNode().getViewInfo();
		if (!toNvi.isVisible()) return;
		
		avi.setVisible();
		
		ArcInfo i = getArcInfo(a);
		// Hover outranks normal highlight, which outranks the plain line colour; leak highlight is
		// drawn separately beneath the arc.
		Color col = null;
		// Highlight kinds: 0 normal, 1 leak, 2 hover
		if (avi.isHighlighted(2))
			col = prefs.colorHover;
		else if (avi.isHighlighted(0))
			col = prefs.colorHighlight;
		else
			col = prefs.colorLine;
		
		gc.setLineWidth(avi.getThickness());
		if (_arcInfo.bezier)
			_bezier.drawArc(gc, avi.isHighlighted(1), prefs.colorLeakHighlight, col, i.from, i.to, i.ctrl1, i.ctrl2);
		else
		{
			// A leak arc gets a 4-pixel line in the leak colour under the normal line; the arc's
			// own thickness is then restored.
			if (avi.isHighlighted(1))
			{
				gc.setForeground(prefs.colorLeakHighlight);
				gc.setLineWidth(4);
				gc.drawLine(i.from.x, i.from.y, i.to.x, i.to.y);
				gc.setLineWidth(avi.getThickness());
			}
			gc.setForeground(col);
			gc.drawLine(i.from.x, i.from.y, i.to.x, i.to.y);
		}
	}

	/**
	 * Inverts the column x formula. Adding _xOffset makes a column start at margin minus 4, where
	 * the highlight rectangle begins. For x 200 at zoom 1 this gives floor(184 / 160) = 1; points
	 * left of the grid give negative indices that getColumn rejects.
	 */
	private int getColumnIndex(Point pt)
	{
		return (int)Math.floor((pt.x - _xMargin + _xOffset) / (_xIncrement * _zoomFactor));
	}
	
	private GridColumn getColumn(Point pt)
	{
		int index = getColumnIndex(pt);
		if (index >= 0 && index < _columns.size())
			return (GridColumn)_columns.get(index);
		else
			return null;
	}
	
	/**
	 * Rebuilds the indicator's bounds at the spot where drawNode draws it, just past the label by
	 * _gap and centred on the label. A node with indicator 0 has no image and never hits.
	 */
	public boolean indicatorHit(GRFNode n, int x, int y)
	{		
		Image img = null;
		Rectangle r = null;
		
		img = getIndicatorImage(n);
		if (img == null) return false;
			
		GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)n.getViewInfo();
		Point size = nvi.getSize();
		
		r = img.getBounds();
		
		r.x = (int)Math.round((nvi.getCol() * _xIncrement) * _zoomFactor) + size.x + _xMargin + _gap;
		r.y = (int)Math.round((nvi.getRow() * _yIncrement) * _zoomFactor) + _yMargin + (size.y / 2 - r.height / 2);
		
		return r.contains(x, y);
	}
	
	/**
	 * Nodes take precedence. Arcs are only tested when no button is reported, as on a mouse move,
	 * so a press away from any node returns null.
	 */
	public GRFObject findMouseEventTarget(MouseEvent event) 
	{
		GRFNode n;
		Point point = new Point(event.x, event.y);
		GRFArc arc = null;

		if ((n = nodeUnderPoint(point)) != null)
			return n;

		if (event.button != 0)
			return n;
		
		arc = arcUnderPoint(point);
		return arc;
	}

	/**
	 * Only the single column derived from the x coordinate is searched.
	 */
	public GRFNode nodeUnderPoint(Point pt)
	{
		GRFNode n;
		
		GridColumn col = getColumn(pt);
		if (col != null)
		{
			n = col.findNode(pt);
			return n;
		}
		return null;
	}
	
	/**
	 * Returns the first visible arc, in arc-table order, within the arc's thickness plus 10
	 * pixels. It returns none when the zoom is too small for arcs to be drawn.
	 */
	public GRFArc arcUnderPoint(Point pt)
	{		
		GRFArc a;
		GRFArcViewInfo avi;
		
		if (!canDrawArcs()) return null;

		for (Iterator iterator = _dg.getArcTable().getArcs().iterator(); iterator.hasNext();) 
		{
			a = (GRFArc) iterator.next();
			avi = (GRFArcViewInfo)a.getViewInfo();
			if (!avi.isVisible()) continue;
			
			ArcInfo i = getArcInfo(a);
			boolean success;
			
			int thickness = 0;
			
			if (_arcInfo.bezier)
				success = _bezier.HitTestCurve(avi.getThickness() + 10, i.from, i.to, i.ctrl1, i.ctrl2, pt);
			else
				success = _bezier.HitTestLine(i.from, i.to, pt, avi.getThickness() + 10);
			if (success) return a;
		}
		
		return null;
	}
	
	// Indicator values: 0 none, 1 plus, 2 minus, 3 slant
	public void setIndicator(GRFNode n)
	{
		int result = 0;
		int numOut = 0;
		int numVisibleOut = 0;
		Iterator iter = n.getOutArcs().iterator();
		for(; iter.hasNext();)
		{
			GRFArc a = (GRFArc)iter.next();
			numOut++;
			if (a.getToNode().getViewInfo().isVisible())
				numVisibleOut++;
		}
		if (numOut == 0)
			result = 0;
		else if (numVisibleOut == 0)
			result = 1;
		else if (numOut == numVisibleOut)
			result = 2;
		else
			result = 3;
		
		GRFNodeViewInfo nvi = (GRFNodeViewInfo)n.getViewInfo();
		nvi.setIndicator(result);
	}

	/**
	 * Any indicator value other than 1 to 3 yields no image.
	 */
	public Image getIndicatorImage(GRFNode n)
	{
		Image result = null;
		int indicator;
		
		indicator = ((GRFNodeViewInfo)n.getViewInfo()).getIndicator();
		switch(indicator)
		{
			case 0:
				result = null;
				break;
			case 1:
				result = plus;
				break;
			case 2:
				result = minus;
				break;
			case 3:
				result = slant;
				break;
		}
		
		return result;
	}

	/**
	 * Grows _rhsX and _rhsY to this node's edges; getGraphSize and drawOverview rely on them. The
	 * layers are the background fill, the highlight outline, the current-node fill, then the text
	 * and the indicator.
	 */
	public void drawNode(GRFNode n, GC gc) 
	{
		GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)n.getViewInfo();
		if (!nvi.isVisible()) return;
		
		int startX = (int)Math.round((nvi.getCol() * _xIncrement) * _zoomFactor) + _xMargin;
		int startY = (int)Math.round((nvi.getRow() * _yIncrement) * _zoomFactor) + _yMargin;
		
		if (nvi.getLabel() == null || nvi.getSize() == null)
			computeNodeWidth(n, gc);			

		Point size = nvi.getSize();
		String label = nvi.getLabel();
		
		if (_rhsX < startX + size.x)
			_rhsX = startX + size.x;
		
		if (_rhsY < startY + size.y)
			_rhsY = startY + size.y;
		
		Image indicatorImage = null;
		Rectangle indicatorRect = null;
		
		gc.setForeground(prefs.colorText);
		gc.setBackground(prefs.colorTextBG);
		
		int wCurve;
		int hCurve;
		
		// Corner radius is three quarters of the label height, so a 16-pixel label gets 12.
		wCurve = (int)Math.round(size.y *  0.75);
		hCurve = wCurve;
		
		// Highlight kinds: 0 normal, 1 leak, 2 hover
		if (nvi.isHighlighted(1))
		{
			gc.setBackground(prefs.colorLeakHighlight);
			gc.fillRoundRectangle(startX - 4, startY - 3, size.x + 7, size.y + 6, wCurve, hCurve);
		}
		else
		{
			gc.setBackground(prefs.colorTextBG);
			gc.fillRoundRectangle(startX - 2, startY - 1, size.x + 4, size.y + 3, wCurve, hCurve);
		}

		if (nvi.isHighlighted(0) || nvi.isHighlighted(2))
		{
			gc.setLineWidth(1);
			gc.setForeground(nvi.isHighlighted(2) ? prefs.colorHover : prefs.colorHighlight);
			gc.drawRoundRectangle(startX - 4, startY - 3, size.x + 7, size.y + 6, wCurve, hCurve);
		}
		
		// The current node is refilled over the earlier background, using the system selection
		// colour while the canvas has focus and the highlight colour otherwise.
		if (_dg.getCurrentNode() == n)
		{
			if (_canvas.isFocusControl())
			{
				// Selected color
				gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
			}
			else
			{
				// Highlight color
				gc.setBackground(prefs.colorHighlight);
			}

			gc.fillRoundRectangle(startX - 2, startY - 1, size.x + 4, size.y + 3, wCurve, hCurve);
		}

		if (_dg.getCurrentNode() == n && _canvas.isFocusControl())
		{
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			gc.drawFocus(startX - 2, startY - 1, size.x + 4, size.y + 3);
		}
		else
		{
			gc.setForeground(prefs.colorText);
		}
		
	    gc.setBackground(prefs.colorTextBG);
		// Text is drawn transparently so the fill beneath shows through.
		gc.drawText(label, startX, startY, true);
		
		// Indicators only appear at zooms where arcs are drawn, placed _gap pixels after the label
		// and centred vertically on it.
		if (_drawArcs)
		{
			indicatorImage = getIndicatorImage(n);
			if (indicatorImage != null)
			{
				indicatorRect = indicatorImage.getBounds();
				startX += _gap + size.x;
				
				startY += size.y / 2 - indicatorRect.height / 2;
				gc.drawImage(indicatorImage, startX, startY);
			}
		}
	}
	
	/**
	 * Returns the padded box around a node's label, one pixel wider and taller than the drawn
	 * outline. It returns an empty box for a null node or one not yet measured; findNode uses it
	 * for hit testing.
	 */
	public Rectangle getHighlightRectangle(GRFNode node) 
	{
		Rectangle result = new Rectangle(0, 0, 0, 0);
		int startX = 0;
		int startY = 0;
		Point size;
		
		if (node != null)
		{
			GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)node.getViewInfo();

			startX = (int)Math.round((nvi.getCol() * _xIncrement) * _zoomFactor) + _xMargin;
			startY = (int)Math.round((nvi.getRow() * _yIncrement) * _zoomFactor) + _yMargin;
			size = nvi.getSize();
			
			if (size == null)
				return result;
						
			result.x = startX - 4;
			result.y = startY - 3;
			result.width = size.x + 8;
			result.height = size.y + 7;
		}
				
		return result;		
	}
	
	/**
	 * @return bounds of the given size centred on the primary monitor
	 */
	public Rectangle centerInPrimary(int width, int height)
	{
		// For a monitor 1920 wide at x 0 and a width of 800, x is 560; a size larger than the
		// monitor gives an offset before the monitor's origin.
		Rectangle monitor = _canvas.getDisplay().getPrimaryMonitor().getBounds();
		return new Rectangle(monitor.x + (monitor.width - width) / 2, monitor.y + (monitor.height - height) / 2, width, height);
	}

	/**
	 * Scaled grid position without margins; width and height stay 0.
	 */
	public Rectangle getNodePos(GRFNode node)
	{
		GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)node.getViewInfo();
		Rectangle r = new Rectangle(0, 0, 0, 0);
		r.x = (int)Math.round((nvi.getCol() * _xIncrement) * _zoomFactor);
		r.y = (int)Math.round((nvi.getRow() * _yIncrement) * _zoomFactor);
		return r;
	}

	/**
	 * A full layout empties the columns and resets every node's view info. An incremental one
	 * keeps existing columns and node positions and only clears the traversal marks. Balancing
	 * runs only on a full layout.
	 */
	public void doLayout(boolean incrementalOnly)
	{
		GRFNodeTable nodeTable = _dg.getNodeTable();

		if (_dg.getRoot() == null)
			return;
			
		if (!incrementalOnly)
		{
			clearColumns();

			for (int i = 0; i < _dg.getNumNodes(); i++) 
			{
				GRFNode n = (GRFNode)nodeTable.getNodes().get(i);
				GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)n.getViewInfo();
				nvi.reset();		
				nvi.clearMarked();
			}
		}
		else
		{
			for (int i = 0; i < _dg.getNumNodes(); i++) 
			{
				GRFNode n = (GRFNode)nodeTable.getNodes().get(i);
				GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)n.getViewInfo();
				nvi.clearMarked();
			}
		}

		// The root starts in column 0 with a start row of 0.
		layoutSubTree(_dg.getRoot(), 0, 0);

		// Virtual columns and marks are reset so that computeVirtualColumn starts from a clean
		// state, with the root numbered 1.
		for (int i = 0; i < _dg.getNumNodes(); i++) 
		{
			GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)((GRFNode)nodeTable.getNodes().get(i)).getViewInfo();
			nvi.setVirtualCol(0);
			nvi.clearMarked();	
		}
		
		computeVirtualColumn(_dg.getRoot(), 1);
			
		if (!incrementalOnly)
			balanceColumns();
		
		assignRowValuesToNodes();
	}

	/**
	 * Marks stop cycles along the current path. Nodes that are not positioned are unmarked again
	 * afterwards, so a later path can reach them again. A node reached at a deeper column moves
	 * there; one reached at the same or a shallower column stops the walk. Children get the
	 * parent's column plus 1 and the parent's row as their start row.
	 */
	public void layoutSubTree(GRFNode n, int colDepth, int rowDepth)
	{
		GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)n.getViewInfo();
	
		if (nvi.isMarked()) 
			return;
			
		nvi.setMarked();
		
		if (!nvi.isPositioned())
		{
			if (nvi.isPlacedInCol())
			{
				if (colDepth > nvi.getCol())
				{
					removeNodeFromColumn(n, nvi.getCol());
					addNodeToColumn(n, colDepth, rowDepth);
				}
				else
				{
					nvi.clearMarked();
					return;
				}
			}
			else 
			{
				nvi.setPlacedInCol();
				nvi.setCol(colDepth);
				addNodeToColumn(n, colDepth, rowDepth);
			}
		}

		for (Iterator iterator = n.getOutArcs().iterator(); iterator.hasNext();) 
		{
			GRFArc o = (GRFArc) iterator.next();
						
			GRFNode childNode = o.getToNode();
			if (!childNode.getViewInfo().isVisible()) continue;
				
			layoutSubTree(childNode, nvi.getCol() + 1, nvi.getRow());
		}
		
		if (!nvi.isPositioned()) 
			nvi.clearMarked();
	}
	
	/**
	 * Missing columns up to the index are created, so a column 3 request with 1 column present
	 * adds three. An empty column takes its row offset from startRow, clamped to 0; later nodes
	 * just append.
	 */
	public void addNodeToColumn(GRFNode n, int index, int startRow)
	{
		GridColumn col = null;
		if (index >= _columns.size())
		{
			int num = index - _columns.size() + 1;
			while(num > 0)
			{
				col = new GridColumn(index);
				_columns.add(col);
				num--;
			}
		}
		else
		{
			col = (GridColumn)_columns.get(index);
		}
		
		if (col.getNumNodes() == 0)
		{
			if (startRow < 0) startRow = 0;
			col.setRowOffset(startRow);
		}
		
		col.addNodeToColumn(n);
		GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)n.getViewInfo();
		nvi.setCol(index);
	}	
	
	public void assignRowValuesToNodes()
	{
		for (int i = 0; i < _columns.size(); i++) 
		{		
			GridColumn col = (GridColumn)_columns.get(i);
			col.assignRowValuesToNodes();
		}
	}
	
	/**
	 * Vector.get throws for an index past the end.
	 */
	public void removeNodeFromColumn(GRFNode n, int colIndex)
	{
		GridColumn col = (GridColumn)_columns.get(colIndex);
		if (col != null)
		{
			col.removeNodeFromColumn(n);
		}
	}
	
	/**
	 * Gives each visible node the length of the longest path reaching it from the root, counting
	 * the root as 1. If the root reaches a node both directly and through one intermediate node,
	 * it ends with 3. Marks guard only the current path, so a node is revisited whenever a longer
	 * path reaches it.
	 */
	public void computeVirtualColumn(GRFNode n, int num)
	{
		GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)n.getViewInfo();
		if (!nvi.isVisible() || nvi.isMarked()) return;
		nvi.setMarked();
	
		if (num > nvi.getVirtualCol())
		{
			nvi.setVirtualCol(num);
			for (Iterator iterator = n.getOutArcs().iterator(); iterator.hasNext();) 
			{
				GRFArc o = (GRFArc) iterator.next();
			
				computeVirtualColumn(o.getToNode(), num + 1);
			}
		}
		
		nvi.clearMarked();
	}

	/**
	 * Each column's offset is the running sum of the previous widths plus hGap plus 9 per column.
	 */
	public void computeColumnWidths(int hGap, int startX, boolean fontSizeOnly)
	{
		GridColumn col;
		int curX = startX;
		
		for (int i = 0; i < _columns.size(); i++) 
		{
			col = (GridColumn)_columns.get(i);
			if (!fontSizeOnly) col.setWidth(0);
			col.computeWidth();
			col.setOffset(curX);
			curX += col.getWidth() + hGap + PlusMinusDim_1_1;
		}
	}
	
	/**
	 * Offsets columns by how many fewer nodes they hold than the fullest column, so with 5 at
	 * most, a 2-node column starts at row 3. This replaces the start rows set during placement.
	 */
	public void balanceColumns()
	{
		int maxRows = getMaxNumRowsForAllColumns();
		
		GridColumn col;
		for (int i = 0; i < _columns.size(); i++) 
		{
			col = (GridColumn)_columns.get(i);
			col.setRowOffset(maxRows - col.getNumNodes());
		}
	}
	
	/**
	 * Keeps the column objects and their offsets; deleteColumns below also drops the columns
	 * themselves.
	 */
	public void clearColumns()
	{
		for (int i = 0; i < _columns.size(); i++) 
		{		
			GridColumn col = (GridColumn)_columns.get(i);
			col.removeAllNodes();
		}
	}
	
	public void deleteColumns()
	{
		for (int i = 0; i < _columns.size(); i++) 
		{		
			GridColumn col = (GridColumn)_columns.get(i);
			col.removeAllNodes();
		}
		_columns.removeAllElements();
	}
	
	public int getColumnOffset(int index)
	{
		return ((GridColumn)_columns.get(index)).getOffset();
	}
	
	/**
	 * Uses the last column even when it is empty.
	 */
	public int getWidth(int hGap)
	{
		GridColumn gc;
		if (_columns.size() == 0)
			return 0;
		else
		{
			gc = (GridColumn)_columns.get(_columns.size() - 1);
		}
		
		return gc.getOffset() + gc.getWidth() + hGap;
	}
	
	/**
	 * Returns 0 both when column 0 is the last filled one and when no column holds nodes.
	 */
	public int getLastNonEmptyColumn()
	{
		for (int i = _columns.size() - 1; i >= 0; i--)
		{
			GridColumn col = (GridColumn)_columns.get(i);
			if (col.getNumNodes() != 0)
				return i;
		}
		
		return 0;
	}
	
	/**
	 * Takes the largest row offset plus node count, minus 1, over the filled columns. This counts
	 * nodes rather than the doubled row numbers, so offset 3 with 2 nodes gives 4.
	 */
	public int getLastNonEmptyRow()
	{
		int rowCount = 0;
		int lastColIndex = getLastNonEmptyColumn();
		
		if (_columns.size() == 0)
			return 0;
		
		for (int i = 0; i <= lastColIndex; i++) 
		{
			GridColumn col = (GridColumn)_columns.get(i);
			int thisMax = col.getRowOffset() + col.getNumNodes();
			if (thisMax > rowCount + 1)
				rowCount = thisMax - 1;
		}
		
		return rowCount;
	}	
	
	public int getMaxNumRowsForAllColumns()
	{
		int result = 0;
		for (int i = 0; i < _columns.size(); i++) 
		{
			GridColumn col = (GridColumn)_columns.get(i);
			result = Math.max(result, col.getNumNodes());
		}
		return result;
	}
	/**
	 * Holds its nodes in the order they were added; that order fixes their rows.
	 */
	public class GridColumn 
	{
		private int idx = -1;
		private int _rowOffset = 0;
		private int _width = 0;
		private int _offset = 0;
		private Vector _nodes = null;
		
		public GridColumn(int index) 
		{
			idx = index;
			_nodes = new Vector();
		}
		
		public void addNodeToColumn(GRFNode n)
		{
			_nodes.add(n);
		}
		
		public void removeNodeFromColumn(GRFNode n)
		{
			_nodes.remove(n);
		}
		
		public void removeAllNodes()
		{
			_nodes.removeAllElements();	
		}

		public void setRowOffset(int val)
		{
			_rowOffset = val;
		}

		public int getRowOffset()
		{
			return _rowOffset;
		}

		public int getNumNodes()
		{
			return _nodes.size();
		}
		
		public Vector getNodes()
		{
			return _nodes;
		}

		public void setWidth(int val)
		{
			_width = val;
		}

		public int getWidth()
		{
			return _width;
		}
		
		public void setOffset(int val)
		{
			_offset = val;
		}
		
		public int getOffset()
		{
			return _offset;
		}
		
		public void computeWidth()
		{
			// Width is reset; visible nodes currently add nothing to it
			_width = 0;
			GRFGridNodeViewInfo nvi;
			for (int i = 0; i < _nodes.size(); i++) 
			{
				nvi = (GRFGridNodeViewInfo)((GRFNode)_nodes.get(i)).getViewInfo();
				
				if (nvi.isVisible())
				{
				}
			}
		}
		
		/**
		 * Nodes are spaced two rows apart, leaving an empty row between them, so offset 3 gives
		 * rows 3, 5 and 7.
		 */
		public void assignRowValuesToNodes()
		{
			int rowOffset = getRowOffset();
					
			for (int i = 0; i < _nodes.size(); i++) 
			{
				GRFNode n = (GRFNode)_nodes.get(i);
				GRFGridNodeViewInfo nvi = (GRFGridNodeViewInfo)n.getViewInfo();
				nvi.setRow(rowOffset + i * 2);
			}
		}
		
		/**
		 * Returns the first node, in column order, whose label box or indicator contains the
		 * point.
		 */
		public GRFNode findNode(Point pt)
		{
			GRFNode result = null;

			for (int i = 0; i < getNumNodes(); i++) 
			{
				GRFNode n2 = (GRFNode)_nodes.get(i);
				
				if (getHighlightRectangle(n2).contains(pt))
				{
					result = n2;
					break;
				}

				if (indicatorHit(n2, pt.x, pt.y))
				{
					result = n2;
					break;
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Indices at or past the end give null.
	 */
	public GridColumn getColumn(int i)
	{
		if (i < _columns.size())
			return (GridColumn)_columns.get(i);
		else
			return null;
	}
}
