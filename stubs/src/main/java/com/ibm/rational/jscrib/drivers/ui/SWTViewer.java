// Stand-in for the class com.ibm.rational.jscrib.drivers.ui.SWTViewer of the charting library the
// views draw their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.drivers.ui;

import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DCoord;
import com.ibm.rational.jscrib.core.DCurve;
import com.ibm.rational.jscrib.core.DDocument;
import com.ibm.rational.jscrib.core.DFont;
import com.ibm.rational.jscrib.core.DGraphic;
import com.ibm.rational.jscrib.core.DItem;
import com.ibm.rational.jscrib.core.DPoint;
import com.ibm.rational.jscrib.core.DText;
import com.ibm.rational.jscrib.core.IDLink;
import com.ibm.rational.jscrib.core.IDStyle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows a document in a canvas: its paragraphs one below the other, centred, texts in the font
 * and fore colour of their style, a sectors graphic as a pie whose sectors are sized by the
 * coordinate values of the curves and filled with the back colours of their styles. The document
 * is fitted into the view, so there is neither an overview nor a scroll bar.
 * <p>
 * Pointing at a sector of a link curve fires linkHighlighted, clicking it (button 1) fires
 * linkActivated; both hand the link's target and the link to the receivers connected.
 */
public class SWTViewer extends Composite {
	/**
	 * Fired with (String target, IDLink link) when a link sector is clicked.
	 */
	public final Signal linkActivated = new Signal();

	/**
	 * Fired with (String target, IDLink link) when the mouse comes onto a link sector.
	 */
	public final Signal linkHighlighted = new Signal();

	private static final int SPACING = 4;

	private final Canvas view;
	private DDocument document;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;

	/**
	 * The sectors as last drawn, for finding the one under the mouse.
	 */
	private final ArrayList sectors = new ArrayList();
	private IDLink pointed;

	public SWTViewer(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		view = new Canvas(this, SWT.DOUBLE_BUFFERED);
		view.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		view.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				IDLink link = linkAt(e.x, e.y);
				if (link != pointed) {
					pointed = link;
					if (link != null)
						linkHighlighted.emit(new Object[] { link.getTarget(), link });
				}
			}
		});
		view.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				pointed = null;
			}
		});
		view.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				view.setFocus();
			}

			public void mouseUp(MouseEvent e) {
				if (e.button != 1)
					return;
				IDLink link = linkAt(e.x, e.y);
				if (link != null)
					linkActivated.emit(new Object[] { link.getTarget(), link });
			}
		});
	}

	/**
	 * @return the control the document is drawn in, which takes the focus and the mouse
	 */
	public Control getViewControl() {
		return view;
	}

	/**
	 * Shows the document instead of the one shown.
	 */
	public void setDocument(DDocument document) {
		this.document = document;
		sectors.clear();
		pointed = null;
		view.redraw();
	}

	/**
	 * Space left free around the document, in pixels.
	 */
	public void setMargins(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		view.redraw();
	}

	/**
	 * There is no overview: the document always fits the view.
	 */
	public void setOverviewEnabled(boolean enabled) {
	}

	/**
	 * There is no horizontal scroll bar: the document always fits the view.
	 */
	public void setHScrollBarMode(int mode) {
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		view.setBackground(color);
	}

	/**
	 * The tip is shown over the view control, which covers this composite.
	 */
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		view.setToolTipText(text);
	}

	private void paint(GC gc) {
		sectors.clear();
		if (document == null)
			return;
		Rectangle area = view.getClientArea();
		int x = area.x + marginLeft;
		int width = area.width - marginLeft - marginRight;
		int y = area.y + marginTop;
		int bottom = area.y + area.height - marginBottom;
		DItem[] paragraphs = document.getChildren();
		for (int p = 0; p < paragraphs.length; p++) {
			DItem[] items = paragraphs[p].getChildren();
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof DText)
					y = drawText(gc, (DText) items[i], x, y, width);
				else if (items[i] instanceof DGraphic
						&& DGraphic.T_SECTORS.equals(((DGraphic) items[i]).getGraphicType()))
					y = drawPie(gc, (DGraphic) items[i], x, y, width, bottom - y);
			}
		}
	}

	/**
	 * Draws the text centred in the width, from y.
	 *
	 * @return the y below it
	 */
	private int drawText(GC gc, DText text, int x, int y, int width) {
		if (text.getText() == null)
			return y;
		IDStyle style = text.getStyle();
		Font font = createFont(style);
		if (font != null)
			gc.setFont(font);
		gc.setForeground(color(style == null ? null : style.getForeColor(), SWT.COLOR_BLACK));
		Point extent = gc.textExtent(text.getText());
		gc.drawText(text.getText(), x + Math.max(0, (width - extent.x) / 2), y, true);
		gc.setFont(null);
		if (font != null)
			font.dispose();
		return y + extent.y + SPACING;
	}

	/**
	 * Draws the pie (and the legend on its right, if shown) centred in the width, from y, as large
	 * as the height allows within the graphic's minimum and maximum sizes.
	 *
	 * @return the y below it
	 */
	private int drawPie(GC gc, DGraphic graphic, int x, int y, int width, int height) {
		ArrayList curves = new ArrayList();
		ArrayList values = new ArrayList();
		double total = 0;
		DItem[] items = graphic.getChildren();
		for (int i = 0; i < items.length; i++) {
			if (!(items[i] instanceof DCurve))
				continue;
			float value = valueOf((DCurve) items[i]);
			if (value <= 0)
				continue;
			curves.add(items[i]);
			values.add(Float.valueOf(value));
			total += value;
		}
		if (total <= 0)
			return y;

		Font font = createFont(graphic.getStyle());
		if (font != null)
			gc.setFont(font);
		int legendWidth = 0;
		int lineHeight = gc.getFontMetrics().getHeight();
		boolean legend = graphic.getProperties().get(DGraphic.P_SHOW_LEGEND, true);
		if (legend) {
			for (int i = 0; i < curves.size(); i++) {
				String name = ((DCurve) curves.get(i)).getName();
				legendWidth = Math.max(legendWidth, gc.textExtent(name == null ? "" : name).x); //$NON-NLS-1$
			}
			legendWidth += lineHeight + 3 * SPACING;
		}

		int min = Math.max(graphic.getProperties().get(DGraphic.P_MIN_WIDTH, 0),
				graphic.getProperties().get(DGraphic.P_MIN_HEIGHT, 0));
		int max = Math.min(graphic.getProperties().get(DGraphic.P_MAX_WIDTH, Integer.MAX_VALUE),
				graphic.getProperties().get(DGraphic.P_MAX_HEIGHT, Integer.MAX_VALUE));
		int d = Math.min(width - legendWidth, height);
		d = Math.max(Math.min(d, max), min);
		int left = x + Math.max(0, (width - d - legendWidth) / 2);

		// sectors clockwise from 12 o'clock; the angles are rounded from the running sum so they
		// add up to 360 exactly
		double sum = 0;
		for (int i = 0; i < curves.size(); i++) {
			DCurve curve = (DCurve) curves.get(i);
			float value = ((Float) values.get(i)).floatValue();
			int from = (int) Math.round(sum * 360 / total);
			sum += value;
			int to = (int) Math.round(sum * 360 / total);
			IDStyle style = curve.getStyle();
			gc.setBackground(color(style == null ? null : style.getBackColor(), SWT.COLOR_GRAY));
			if (to - from >= 360)
				gc.fillOval(left, y, d, d);
			else if (to > from)
				gc.fillArc(left, y, d, d, 90 - from, from - to);
			sectors.add(new Sector(curve, left + d / 2, y + d / 2, d / 2, from, to));
		}
		// the borders between the sectors, in their fore colours
		if (curves.size() > 1) {
			gc.setLineWidth(1);
			for (int i = 0; i < sectors.size(); i++) {
				Sector sector = (Sector) sectors.get(i);
				IDStyle style = sector.curve.getStyle();
				gc.setForeground(color(style == null ? null : style.getForeColor(), SWT.COLOR_WHITE));
				double a = Math.toRadians(90 - sector.from);
				gc.drawLine(sector.cx, sector.cy, sector.cx + (int) Math.round(Math.cos(a) * sector.r),
						sector.cy - (int) Math.round(Math.sin(a) * sector.r));
			}
		}

		if (legend) {
			int lx = left + d + 2 * SPACING;
			int ly = y;
			for (int i = 0; i < curves.size(); i++) {
				DCurve curve = (DCurve) curves.get(i);
				IDStyle style = curve.getStyle();
				gc.setBackground(color(style == null ? null : style.getBackColor(), SWT.COLOR_GRAY));
				gc.fillRectangle(lx, ly + 2, lineHeight - 4, lineHeight - 4);
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				gc.drawText(curve.getName() == null ? "" : curve.getName(), lx + lineHeight, ly, true); //$NON-NLS-1$
				ly += lineHeight;
			}
		}
		gc.setFont(null);
		if (font != null)
			font.dispose();
		return y + d + SPACING;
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

	/**
	 * @return the link whose sector is at the point, null if there is none
	 */
	private IDLink linkAt(int x, int y) {
		for (int i = 0; i < sectors.size(); i++) {
			Sector sector = (Sector) sectors.get(i);
			if (sector.curve instanceof IDLink && sector.contains(x, y))
				return (IDLink) sector.curve;
		}
		return null;
	}

	private Color color(DColor color, int systemColor) {
		if (color == null)
			return getDisplay().getSystemColor(systemColor);
		return new Color(getDisplay(), color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * @return the font of the style, to be disposed; null if the style names none
	 */
	private Font createFont(IDStyle style) {
		DFont font = style == null ? null : style.getFont();
		if (font == null)
			return null;
		return new Font(getDisplay(), font.getFamily(), font.getSize(), font.getStyle());
	}

	/**
	 * A sector as drawn: centre, radius and the angles it covers, in degrees clockwise from 12
	 * o'clock.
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

	/**
	 * Calls back the receivers connected, by reflection.
	 */
	public static class Signal {
		private final ArrayList receivers = new ArrayList();
		private final ArrayList methods = new ArrayList();

		/**
		 * Connects a public method of the receiver, given by its signature as
		 * "name(full.type.Name, full.type.Name)".
		 *
		 * @throws IllegalArgumentException if the receiver has no such method
		 */
		public void connect(Object receiver, String signature) {
			int open = signature.indexOf('(');
			int close = signature.lastIndexOf(')');
			if (open <= 0 || close < open)
				throw new IllegalArgumentException(signature);
			String name = signature.substring(0, open).trim();
			String list = signature.substring(open + 1, close).trim();
			String[] typeNames = list.length() == 0 ? new String[0] : list.split(","); //$NON-NLS-1$
			try {
				Class[] types = new Class[typeNames.length];
				for (int i = 0; i < types.length; i++)
					types[i] = Class.forName(typeNames[i].trim(), false, receiver.getClass().getClassLoader());
				methods.add(receiver.getClass().getMethod(name, types));
				receivers.add(receiver);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(signature, e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(signature, e);
			}
		}

		void emit(Object[] args) {
			for (int i = 0; i < receivers.size(); i++) {
				try {
					((Method) methods.get(i)).invoke(receivers.get(i), args);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException)
						throw (RuntimeException) cause;
					if (cause instanceof Error)
						throw (Error) cause;
					throw new IllegalStateException(cause);
				}
			}
		}
	}
}
