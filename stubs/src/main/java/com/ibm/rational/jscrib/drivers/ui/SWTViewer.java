// Stand-in for the class com.ibm.rational.jscrib.drivers.ui.SWTViewer of the charting library the
// views draw their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.drivers.ui;

import com.ibm.rational.jscrib.core.DCoord;
import com.ibm.rational.jscrib.core.DCurve;
import com.ibm.rational.jscrib.core.DGraphic;
import com.ibm.rational.jscrib.core.DItem;
import com.ibm.rational.jscrib.core.DLink;
import com.ibm.rational.jscrib.core.DPoint;
import com.ibm.rational.jscrib.core.DPopup;
import com.ibm.rational.jscrib.core.DText;
import com.ibm.rational.jscrib.core.IDDocument;
import com.ibm.rational.jscrib.core.IDLink;
import com.ibm.rational.jscrib.core.IDStyle;
import com.ibm.rational.jscrib.drawutil.SWTDStyle;
import com.ibm.rational.jscrib.drivers.ui.layout.TLineLayout;
import com.ibm.rational.jscrib.signals.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Shows a document in a canvas, laid out by TLineLayout: texts, images and links in lines,
 * paragraphs centred, tables, and sectors graphics as pies whose sectors are sized by the
 * coordinate values of the curves and filled with the back colours of their styles. With the
 * styles SWT.V_SCROLL and SWT.H_SCROLL the document scrolls; without, what does not fit is cut.
 * <p>
 * Pointing at a link (a sector of a link curve, or a link in the flow) fires linkHighlighted,
 * clicking it (button 1) fires linkActivated; both hand the link's target and the link to the
 * slots connected. A link of the kind DLink.TOOLTIP shows its popup as the tool tip.
 * <p>
 * Each character, image, line end and graphic has a position (see TLineLayout). A click puts the
 * caret at the position under the mouse; the selection is a range of positions, shown
 * highlighted, and one line may be selected.
 */
public class SWTViewer extends Canvas {
	/**
	 * Fired with (String target, IDLink link) when a link is clicked.
	 */
	public final Signal linkActivated = new Signal("linkActivated(String,com.ibm.rational.jscrib.core.IDLink)"); //$NON-NLS-1$

	/**
	 * Fired with (String target, IDLink link) when the mouse comes onto a link.
	 */
	public final Signal linkHighlighted = new Signal("linkHighlighted(String,com.ibm.rational.jscrib.core.IDLink)"); //$NON-NLS-1$

	private static final int SPACING = 4;

	private IDDocument document;
	private TLineLayout layout;
	private final Map images = new HashMap();
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int scrollX;
	private int scrollY;
	private int caret;
	private int selectionFrom;
	private int selectionTo;
	private TLineLayout.Line selectedLine;
	private String popupTip;

	/**
	 * The sectors as last drawn, for finding the one under the mouse.
	 */
	private final ArrayList sectors = new ArrayList();
	private Object pointed;

	public SWTViewer(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				layout = null;
				redraw();
			}
		});
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				contentsMouseMoveEvent(toContents(e));
			}
		});
		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				pointed = null;
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				setFocus();
				MouseEvent c = toContents(e);
				int at = positionAt(c.x, c.y);
				if (at >= 0)
					caret = at;
			}

			public void mouseUp(MouseEvent e) {
				if (e.button != 1)
					return;
				MouseEvent c = toContents(e);
				IDLink link = linkAt(c.x, c.y);
				if (link != null)
					linkActivated.emit(new Object[] { link.getTarget(), link });
			}
		});
		ScrollBar vertical = getVerticalBar();
		if (vertical != null) {
			vertical.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					scrollY = getVerticalBar().getSelection();
					redraw();
				}
			});
		}
		ScrollBar horizontal = getHorizontalBar();
		if (horizontal != null) {
			horizontal.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					scrollX = getHorizontalBar().getSelection();
					redraw();
				}
			});
		}
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (Iterator i = images.values().iterator(); i.hasNext();) {
					Image image = (Image) i.next();
					if (image != null)
						image.dispose();
				}
				images.clear();
			}
		});
	}

	/**
	 * @return the control the document is drawn in, which takes the focus and the mouse: this
	 */
	public Control getViewControl() {
		return this;
	}

	/**
	 * Shows the document instead of the one shown, from its top.
	 */
	public void setDocument(IDDocument document) {
		this.document = document;
		layout = null;
		sectors.clear();
		pointed = null;
		scrollX = 0;
		scrollY = 0;
		caret = 0;
		selectionFrom = selectionTo = 0;
		selectedLine = null;
		redraw();
	}

	public IDDocument getDocument() {
		return document;
	}

	/**
	 * Space left free around the document, in pixels.
	 */
	public void setMargins(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		layout = null;
		redraw();
	}

	/**
	 * There is no overview.
	 */
	public void setOverviewEnabled(boolean enabled) {
	}

	/**
	 * The horizontal scroll bar is there when the style asks for it.
	 */
	public void setHScrollBarMode(int mode) {
	}

	/**
	 * Called when the mouse moves, with the point in the coordinates of the document (0,0 its top
	 * left corner): tells of a link coming under the mouse, and shows the popup of a tool tip link.
	 */
	protected void contentsMouseMoveEvent(MouseEvent e) {
		pointAt(e.x, e.y);
	}

	/**
	 * What contentsMouseMoveEvent does here, for subclasses that replace it: tells of a link
	 * coming under the point (in the coordinates of the document), and shows the popup of a tool
	 * tip link.
	 */
	protected void pointAt(int x, int y) {
		IDLink link = linkAt(x, y);
		if (link != pointed) {
			pointed = link;
			if (link instanceof DLink && DLink.TOOLTIP.equals(((DLink) link).getKind())) {
				DPopup popup = lineLayout().getPopup(link.getTarget());
				popupTip = popup == null ? null : textOf(popup);
				setToolTipText(popupTip);
			} else if (popupTip != null) {
				popupTip = null;
				setToolTipText(null);
			}
			if (link != null)
				linkHighlighted.emit(new Object[] { link.getTarget(), link });
		}
	}

	/**
	 * @return the line of that index (0 the first), null if there is none
	 */
	public TLineLayout.ILine getLineAtPosition(int index) {
		List lines = lineLayout().getLines();
		return index >= 0 && index < lines.size() ? (TLineLayout.ILine) lines.get(index) : null;
	}

	public int getCaretPosition() {
		return caret;
	}

	public void setCaretPosition(int position) {
		caret = Math.max(0, Math.min(position, lineLayout().getLength()));
	}

	/**
	 * @return the element at the position (see TLineLayout), null if there is none
	 */
	public Object getParentElement(int position) {
		TLineLayout.Box box = boxAt(position);
		return box == null ? null : box.element;
	}

	/**
	 * @return the first position of the element at the position, the position if there is none
	 */
	public int getParentElementRangeFrom(int position) {
		TLineLayout.Box box = boxAt(position);
		if (box == null)
			return position;
		int from = box.pos;
		for (Iterator i = boxes(); i.hasNext();) {
			TLineLayout.Box b = (TLineLayout.Box) i.next();
			if (b.element == box.element)
				from = Math.min(from, b.pos);
		}
		return from;
	}

	/**
	 * @return the position after the element at the position, the position if there is none
	 */
	public int getParentElementRangeTo(int position) {
		TLineLayout.Box box = boxAt(position);
		if (box == null)
			return position;
		int to = box.pos + box.length;
		for (Iterator i = boxes(); i.hasNext();) {
			TLineLayout.Box b = (TLineLayout.Box) i.next();
			if (b.element == box.element)
				to = Math.max(to, b.pos + b.length);
		}
		return to;
	}

	/**
	 * Selects the positions from from up to (not including) to.
	 */
	public void setSelection(int from, int to) {
		selectionFrom = Math.min(from, to);
		selectionTo = Math.max(from, to);
		redraw();
	}

	/**
	 * Scrolls so that the line is at the top, as far as the scroll bar goes.
	 */
	public void scrollTo(TLineLayout.ILine line) {
		if (!(line instanceof TLineLayout.Line))
			return;
		ScrollBar vertical = getVerticalBar();
		int top = ((TLineLayout.Line) line).y;
		if (vertical != null) {
			updateScrollBars();
			int max = Math.max(0, vertical.getMaximum() - vertical.getThumb());
			top = Math.max(0, Math.min(top, max));
			vertical.setSelection(top);
			scrollY = top;
		} else {
			scrollY = 0;
		}
		redraw();
	}

	/**
	 * Highlights the line; null highlights none.
	 */
	public void select(TLineLayout.ILine line) {
		selectedLine = line instanceof TLineLayout.Line ? (TLineLayout.Line) line : null;
		redraw();
	}

	private TLineLayout lineLayout() {
		if (layout == null) {
			GC gc = new GC(this);
			try {
				Rectangle area = getClientArea();
				layout = new TLineLayout((DItem) document, gc, images, area.width - marginLeft - marginRight,
						area.height - marginTop - marginBottom);
			} finally {
				gc.dispose();
			}
			updateScrollBars();
		}
		return layout;
	}

	private void updateScrollBars() {
		TLineLayout l = lineLayout();
		Rectangle area = getClientArea();
		ScrollBar vertical = getVerticalBar();
		if (vertical != null) {
			int page = Math.max(1, area.height - marginTop - marginBottom);
			vertical.setValues(Math.min(scrollY, Math.max(0, l.getHeight() - page)), 0, Math.max(l.getHeight(), 1),
					Math.min(page, Math.max(l.getHeight(), 1)), 16, page);
			scrollY = vertical.getSelection();
		}
		ScrollBar horizontal = getHorizontalBar();
		if (horizontal != null) {
			int page = Math.max(1, area.width - marginLeft - marginRight);
			horizontal.setValues(Math.min(scrollX, Math.max(0, l.getWidth() - page)), 0, Math.max(l.getWidth(), 1),
					Math.min(page, Math.max(l.getWidth(), 1)), 16, page);
			scrollX = horizontal.getSelection();
		}
	}

	private MouseEvent toContents(MouseEvent e) {
		Event event = new Event();
		event.widget = this;
		event.display = e.display;
		event.time = e.time;
		event.button = e.button;
		event.stateMask = e.stateMask;
		event.count = e.count;
		event.x = e.x - marginLeft + scrollX;
		event.y = e.y - marginTop + scrollY;
		return new MouseEvent(event);
	}

	private Iterator boxes() {
		List all = new ArrayList();
		List lines = lineLayout().getLines();
		for (int i = 0; i < lines.size(); i++)
			all.addAll(((TLineLayout.Line) lines.get(i)).boxes);
		return all.iterator();
	}

	private TLineLayout.Box boxAt(int position) {
		for (Iterator i = boxes(); i.hasNext();) {
			TLineLayout.Box box = (TLineLayout.Box) i.next();
			if (box.kind != TLineLayout.Box.FILL && position >= box.pos && position < box.pos + box.length)
				return box;
		}
		return null;
	}

	private TLineLayout.Box boxAtPoint(int x, int y) {
		List lines = lineLayout().getLines();
		for (int i = 0; i < lines.size(); i++) {
			TLineLayout.Line line = (TLineLayout.Line) lines.get(i);
			if (y < line.y || y >= line.y + line.height)
				continue;
			for (int b = 0; b < line.boxes.size(); b++) {
				TLineLayout.Box box = (TLineLayout.Box) line.boxes.get(b);
				if (box.kind != TLineLayout.Box.FILL && x >= box.x && x < box.x + box.width)
					return box;
			}
			return null;
		}
		return null;
	}

	/**
	 * @return the position under the point, -1 if there is none
	 */
	private int positionAt(int x, int y) {
		TLineLayout.Box box = boxAtPoint(x, y);
		if (box == null)
			return -1;
		if (box.kind != TLineLayout.Box.TEXT)
			return box.pos;
		GC gc = new GC(this);
		try {
			gc.setFont(box.font);
			for (int i = 1; i <= box.text.length(); i++) {
				if (box.x + gc.textExtent(box.text.substring(0, i)).x > x)
					return box.pos + i - 1;
			}
			return box.pos + box.text.length() - 1;
		} finally {
			gc.dispose();
		}
	}

	/**
	 * @return the link under the point, null if there is none
	 */
	private IDLink linkAt(int x, int y) {
		for (int i = 0; i < sectors.size(); i++) {
			Sector sector = (Sector) sectors.get(i);
			if (sector.curve instanceof IDLink && sector.contains(x, y))
				return (IDLink) sector.curve;
		}
		TLineLayout.Box box = boxAtPoint(x, y);
		return box != null && box.element instanceof IDLink ? (IDLink) box.element : null;
	}

	private static String textOf(DItem item) {
		StringBuffer text = new StringBuffer();
		DItem[] children = item.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof DText)
				text.append(((DText) children[i]).getText());
			else
				text.append(textOf(children[i]));
		}
		return text.toString();
	}

	private void paint(GC gc) {
		sectors.clear();
		if (document == null)
			return;
		TLineLayout l = lineLayout();
		Rectangle clip = gc.getClipping();
		int dx = marginLeft - scrollX;
		int dy = marginTop - scrollY;
		List lines = l.getLines();
		for (int i = 0; i < lines.size(); i++) {
			TLineLayout.Line line = (TLineLayout.Line) lines.get(i);
			int top = line.y + dy;
			if (top > clip.y + clip.height || top + line.height < clip.y)
				continue;
			if (line == selectedLine) {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				gc.setAlpha(60);
				gc.fillRectangle(0, top, getClientArea().width, line.height);
				gc.setAlpha(255);
			}
			for (int b = 0; b < line.boxes.size(); b++) {
				TLineLayout.Box box = (TLineLayout.Box) line.boxes.get(b);
				int x = box.x + dx;
				int y = top + box.y;
				switch (box.kind) {
				case TLineLayout.Box.FILL:
					gc.setBackground(box.back);
					gc.fillRectangle(x, y, box.width, box.height);
					gc.setForeground(box.fore);
					gc.drawLine(x, y + box.height - 1, x + box.width, y + box.height - 1);
					break;
				case TLineLayout.Box.TEXT:
					drawText(gc, box, x, y);
					break;
				case TLineLayout.Box.IMAGE:
					if (box.image != null)
						gc.drawImage(box.image, x + 1, y);
					break;
				case TLineLayout.Box.PIE:
					drawPie(gc, box, x, y);
					break;
				default:
					break;
				}
			}
		}
	}

	private void drawText(GC gc, TLineLayout.Box box, int x, int y) {
		gc.setFont(box.font);
		int from = Math.max(selectionFrom, box.pos) - box.pos;
		int to = Math.min(selectionTo, box.pos + box.length) - box.pos;
		if (from < to) {
			int sx = gc.textExtent(box.text.substring(0, from), SWT.DRAW_TAB).x;
			int sw = gc.textExtent(box.text.substring(from, to), SWT.DRAW_TAB).x;
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRectangle(x + sx, y, sw, box.height);
		}
		gc.setForeground(box.fore);
		gc.drawText(box.text, x, y, SWT.DRAW_TAB | SWT.DRAW_TRANSPARENT);
		if (box.element instanceof IDLink && !(box.element instanceof DLink && DLink.TOOLTIP.equals(((DLink) box.element).getKind())))
			gc.drawLine(x, y + box.height - 1, x + box.width, y + box.height - 1);
		gc.setFont(null);
	}

	/**
	 * Draws the pie (with its title above and its legend on its right, if any) from x, y.
	 */
	private void drawPie(GC gc, TLineLayout.Box box, int x, int y) {
		DGraphic graphic = (DGraphic) box.item;
		gc.setFont(box.font);
		if (box.text != null) {
			gc.setForeground(box.fore);
			gc.drawText(box.text, x + Math.max(0, (box.width - gc.textExtent(box.text).x) / 2), y, true);
			y += box.titleHeight;
		}
		ArrayList curves = new ArrayList();
		ArrayList values = new ArrayList();
		double total = 0;
		DItem[] items = graphic.getChildren();
		for (int i = 0; i < items.length; i++) {
			if (!(items[i] instanceof DCurve))
				continue;
			float value = valueOf((DCurve) items[i]);
			curves.add(items[i]);
			values.add(Float.valueOf(value));
			if (value > 0)
				total += value;
		}
		int d = box.diameter;
		int left = x;
		if (total > 0) {
			// sectors clockwise from 12 o'clock; the angles are rounded from the running sum so they
			// add up to 360 exactly
			double sum = 0;
			int first = sectors.size();
			for (int i = 0; i < curves.size(); i++) {
				DCurve curve = (DCurve) curves.get(i);
				float value = ((Float) values.get(i)).floatValue();
				if (value <= 0)
					continue;
				int from = (int) Math.round(sum * 360 / total);
				sum += value;
				int to = (int) Math.round(sum * 360 / total);
				IDStyle style = curve.getStyle();
				gc.setBackground(color(style == null ? null : style.getBackColor(), SWT.COLOR_GRAY));
				if (to - from >= 360)
					gc.fillOval(left, y, d, d);
				else if (to > from)
					gc.fillArc(left, y, d, d, 90 - from, from - to);
				sectors.add(new Sector(curve, left + d / 2 - marginLeft + scrollX, y + d / 2 - marginTop + scrollY,
						d / 2, from, to));
			}
			// the borders between the sectors, in their fore colours
			if (sectors.size() - first > 1) {
				gc.setLineWidth(1);
				for (int i = first; i < sectors.size(); i++) {
					Sector sector = (Sector) sectors.get(i);
					IDStyle style = sector.curve.getStyle();
					gc.setForeground(color(style == null ? null : style.getForeColor(), SWT.COLOR_WHITE));
					double a = Math.toRadians(90 - sector.from);
					int cx = left + d / 2;
					int cy = y + d / 2;
					gc.drawLine(cx, cy, cx + (int) Math.round(Math.cos(a) * sector.r),
							cy - (int) Math.round(Math.sin(a) * sector.r));
				}
			}
		}

		if (box.legendLine > 0) {
			int lineHeight = box.legendLine;
			int lx = left + d + 2 * SPACING;
			int ly = y;
			for (int i = 0; i < curves.size(); i++) {
				DCurve curve = (DCurve) curves.get(i);
				IDStyle style = curve.getStyle();
				gc.setBackground(color(style == null ? null : style.getBackColor(), SWT.COLOR_GRAY));
				gc.fillRectangle(lx, ly + 2, lineHeight - 4, lineHeight - 4);
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				if (style != null && style.getFont() != null)
					gc.setFont(SWTDStyle.getFont(getDisplay(), style.getFont()));
				gc.drawText(curve.getName() == null ? "" : curve.getName(), lx + lineHeight, ly, true); //$NON-NLS-1$
				gc.setFont(box.font);
				ly += lineHeight;
			}
		}
		gc.setFont(null);
	}

	/**
	 * @return the first coordinate of the first point of the curve, 0 with none
	 */
	private static float valueOf(DCurve curve) {
		DItem[] points = curve.getChildren();
		for (int i = 0; i < points.length; i++) {
			if (!(points[i] instanceof DPoint))
				continue;
			DItem[] coords = points[i].getChildren();
			for (int j = 0; j < coords.length; j++) {
				if (coords[j] instanceof DCoord)
					return ((DCoord) coords[j]).getValue();
			}
		}
		return 0;
	}

	private Color color(com.ibm.rational.jscrib.core.DColor color, int systemColor) {
		if (color == null)
			return getDisplay().getSystemColor(systemColor);
		return SWTDStyle.getColor(getDisplay(), color).getColor();
	}

	/**
	 * A sector as drawn: centre (in the coordinates of the document), radius and the angles it
	 * covers, in degrees clockwise from 12 o'clock.
	 */
	private static class Sector {
		final DCurve curve;
		final int cx;
		final int cy;
		final int r;
		final int from;
		final int to;

		Sector(DCurve curve, int cx, int cy, int r, int from, int to) {
			this.curve = curve;
			this.cx = cx;
			this.cy = cy;
			this.r = r;
			this.from = from;
			this.to = to;
		}

		boolean contains(int x, int y) {
			int dx = x - cx;
			int dy = y - cy;
			if (dx * dx + dy * dy > r * r)
				return false;
			double angle = Math.toDegrees(Math.atan2(dx, -dy));
			if (angle < 0)
				angle += 360;
			return angle >= from && angle < to;
		}
	}
}
