// Stand-in for the class com.ibm.rational.jscrib.drivers.ui.layout.TLineLayout of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.drivers.ui.layout;

import com.ibm.rational.jscrib.core.DCell;
import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DCurve;
import com.ibm.rational.jscrib.core.DGraphic;
import com.ibm.rational.jscrib.core.DImage;
import com.ibm.rational.jscrib.core.DItem;
import com.ibm.rational.jscrib.core.DLink;
import com.ibm.rational.jscrib.core.DParagraph;
import com.ibm.rational.jscrib.core.DPopup;
import com.ibm.rational.jscrib.core.DRow;
import com.ibm.rational.jscrib.core.DTable;
import com.ibm.rational.jscrib.core.DText;
import com.ibm.rational.jscrib.core.IDBreak;
import com.ibm.rational.jscrib.core.IDStyle;
import com.ibm.rational.jscrib.drawutil.SWTDStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Lays a document out in lines, top down, as SWTViewer shows it.
 * <ul>
 * <li>Texts, images and links flow in lines; each "\n" of a text ends its line. Lines are not
 * wrapped. Lines of the document itself are left aligned, those of a paragraph or title
 * centred.</li>
 * <li>A table is one line per row, its columns parts of the width; a sectors graphic is one line
 * holding the pie (and its legend), centred. Popups are not laid out.</li>
 * </ul>
 * Every character of a text, every image, line end and graphic takes one position, counted from
 * 0 through the document; the element of a position is its link when in one, else the text,
 * image, graphic or line end (an IDBreak) itself.
 */
public class TLineLayout {
	/**
	 * A line of the layout.
	 */
	public interface ILine {
		int getHeight();

		/**
		 * @return the line below, null for the last
		 */
		ILine getNext();
	}

	private static final int CELL_PADDING = 3;
	private static final int SPACING = 4;

	/**
	 * A line end of a text.
	 */
	public static final class Break implements IDBreak {
	}

	/**
	 * What a line shows: a piece of text, an image, a line end, a pie, or a filled rectangle (the
	 * background of a table row).
	 */
	public static final class Box {
		public static final int TEXT = 0;
		public static final int IMAGE = 1;
		public static final int BREAK = 2;
		public static final int PIE = 3;
		public static final int FILL = 4;

		public int kind;
		/** x in the content, y from the top of the line */
		public int x, y, width, height;
		public String text;
		public Font font;
		public Color fore;
		public Color back;
		public Image image;
		public DItem item;
		public Object element;
		public int pos, length;
		/** for a pie: the diameter and the legend's line height */
		public int diameter, legendLine, titleHeight;
	}

	public static final class Line implements ILine {
		public int index;
		/** y in the content */
		public int y;
		public int height;
		public int width;
		public final List boxes = new ArrayList();
		Line next;

		public int getHeight() {
			return height;
		}

		public ILine getNext() {
			return next;
		}
	}

	private final Display display;
	private final GC gc;
	private final Map images;
	private final int width;
	private final int viewHeight;
	private final IDStyle pageStyle;
	private final List lines = new ArrayList();
	private final Map popups = new HashMap();
	private Line current;
	private int x0;
	private boolean centre;
	private int y;
	private int pos;
	private int contentWidth;

	/**
	 * Lays out the document.
	 *
	 * @param gc to measure with
	 * @param images image cache by path, filled with the images read; the caller disposes them
	 * @param width the width available
	 * @param viewHeight the height of the view, which sizes graphics
	 */
	public TLineLayout(DItem document, GC gc, Map images, int width, int viewHeight) {
		this.display = (Display) gc.getDevice();
		this.gc = gc;
		this.images = images;
		this.width = Math.max(0, width);
		this.viewHeight = Math.max(0, viewHeight);
		this.pageStyle = document == null ? null : document.getStyle();
		if (document != null) {
			flow(document, false, null);
			endLine(null);
		}
		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.get(i);
			line.index = i;
			line.next = i + 1 < lines.size() ? (Line) lines.get(i + 1) : null;
		}
	}

	/**
	 * @return the lines, top down
	 */
	public List getLines() {
		return lines;
	}

	/**
	 * @return the height of all lines
	 */
	public int getHeight() {
		return y;
	}

	/**
	 * @return the width of the widest line
	 */
	public int getWidth() {
		return contentWidth;
	}

	/**
	 * @return the number of positions
	 */
	public int getLength() {
		return pos;
	}

	/**
	 * @return the popup of that name, null if none
	 */
	public DPopup getPopup(String name) {
		return (DPopup) popups.get(name);
	}

	/**
	 * Lays out the children of the container; link is the link they are in, if any.
	 */
	private void flow(DItem container, boolean centred, DLink link) {
		DItem[] children = container.getChildren();
		for (int i = 0; i < children.length; i++) {
			DItem item = children[i];
			if (item instanceof DPopup) {
				popups.put(item.getName(), item);
			} else if (item instanceof DText) {
				text((DText) item, link != null ? (Object) link : item, centred);
			} else if (item instanceof DImage) {
				image((DImage) item, link != null ? (Object) link : item, centred);
			} else if (item instanceof DLink) {
				flow(item, centred, (DLink) item);
			} else if (item instanceof DParagraph) {
				endLine(null);
				flow(item, true, null);
				endLine(null);
			} else if (item instanceof DTable) {
				endLine(null);
				table((DTable) item);
			} else if (item instanceof DGraphic) {
				endLine(null);
				if (DGraphic.T_SECTORS.equals(((DGraphic) item).getGraphicType()))
					pie((DGraphic) item);
			} else {
				flow(item, centred, link);
			}
		}
	}

	private Line line(boolean centred) {
		if (current == null) {
			current = new Line();
			centre = centred;
			x0 = 0;
		}
		return current;
	}

	private void text(DText text, Object element, boolean centred) {
		String value = text.getText();
		if (value == null)
			return;
		Font font = font(text);
		Color fore = color(text, true, SWT.COLOR_BLACK);
		gc.setFont(font);
		int start = 0;
		while (start <= value.length()) {
			int end = value.indexOf('\n', start);
			String piece = value.substring(start, end < 0 ? value.length() : end);
			Line line = line(centred);
			if (piece.length() > 0) {
				Point extent = gc.textExtent(piece, SWT.DRAW_TAB | SWT.DRAW_TRANSPARENT);
				Box box = box(line, Box.TEXT, extent.x, extent.y, text, element);
				box.text = piece;
				box.font = font;
				box.fore = fore;
				box.length = piece.length();
				pos += piece.length();
			}
			if (end < 0)
				break;
			Box box = box(line, Box.BREAK, 0, gc.getFontMetrics().getHeight(), text, new Break());
			box.length = 1;
			pos++;
			endLine(null);
			start = end + 1;
		}
	}

	private void image(DImage image, Object element, boolean centred) {
		Image swtImage = image(image.getPath());
		Rectangle bounds = swtImage == null ? new Rectangle(0, 0, 16, 16) : swtImage.getBounds();
		Box box = box(line(centred), Box.IMAGE, bounds.width + 2, bounds.height, image, element);
		box.image = swtImage;
		box.length = 1;
		pos++;
	}

	private Box box(Line line, int kind, int w, int h, DItem item, Object element) {
		Box box = new Box();
		box.kind = kind;
		box.x = x0 + line.width;
		box.width = w;
		box.height = h;
		box.item = item;
		box.element = element;
		box.pos = pos;
		line.width += w;
		line.height = Math.max(line.height, h);
		line.boxes.add(box);
		return box;
	}

	/**
	 * Ends the line being filled, if any, then adds the line given, if any.
	 */
	private void endLine(Line block) {
		if (current != null) {
			Line line = current;
			current = null;
			int shift = centre ? Math.max(0, (width - line.width) / 2) : 0;
			for (int i = 0; i < line.boxes.size(); i++) {
				Box box = (Box) line.boxes.get(i);
				box.x += shift;
				if (box.kind != Box.FILL)
					box.y = line.height - box.height;
			}
			add(line);
		}
		if (block != null)
			add(block);
	}

	private void add(Line line) {
		line.y = y;
		y += line.height;
		contentWidth = Math.max(contentWidth, line.width + (line.boxes.isEmpty() ? 0 : ((Box) line.boxes.get(0)).x));
		lines.add(line);
	}

	private void table(DTable table) {
		float[] parts = table.getColumnWidth();
		DItem[] rows = table.getChildren();
		for (int r = 0; r < rows.length; r++) {
			if (!(rows[r] instanceof DRow))
				continue;
			DItem[] cells = rows[r].getChildren();
			Line line = new Line();
			Box fill = new Box();
			fill.kind = Box.FILL;
			fill.width = width;
			fill.back = color(rows[r], false, SWT.COLOR_WHITE);
			fill.fore = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
			fill.pos = pos;
			line.boxes.add(fill);
			int cx = 0;
			for (int c = 0; c < cells.length; c++) {
				float part = parts != null && c < parts.length ? parts[c] : 1.0f / Math.max(1, cells.length);
				int cw = Math.round(part * width);
				current = line;
				x0 = cx + CELL_PADDING - line.width;
				flow(cells[c] instanceof DCell ? cells[c] : wrap(cells[c]), false, null);
				x0 = 0;
				line.width = cx + cw;
				cx += cw;
			}
			current = null;
			line.height += 2 * CELL_PADDING;
			fill.height = line.height;
			for (int i = 1; i < line.boxes.size(); i++) {
				Box box = (Box) line.boxes.get(i);
				box.y = (line.height - box.height) / 2;
			}
			line.width = Math.max(line.width, width);
			add(line);
		}
	}

	private static DItem wrap(DItem item) {
		DCell cell = new DCell();
		cell.addChild(item);
		return cell;
	}

	private void pie(DGraphic graphic) {
		Font font = font(graphic);
		gc.setFont(font);
		int lineHeight = gc.getFontMetrics().getHeight();
		int legendWidth = 0;
		boolean legend = graphic.getProperties().get(DGraphic.P_SHOW_LEGEND, true);
		if (legend) {
			DItem[] items = graphic.getChildren();
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof DCurve) {
					String name = items[i].getName();
					gc.setFont(font(items[i]));
					legendWidth = Math.max(legendWidth, gc.textExtent(name == null ? "" : name).x); //$NON-NLS-1$
				}
			}
			legendWidth += lineHeight + 3 * SPACING;
			gc.setFont(font);
		}
		String title = graphic.getName();
		int titleHeight = title == null || title.length() == 0 ? 0 : gc.textExtent(title).y + SPACING;
		int maxWidth = graphic.getWidthScale() > 0 ? Math.round(width * graphic.getWidthScale()) : width;
		int maxHeight = graphic.getHeightScale() > 0 ? Math.round(viewHeight * graphic.getHeightScale())
				: viewHeight - y;
		int min = Math.max(graphic.getProperties().get(DGraphic.P_MIN_WIDTH, 0),
				graphic.getProperties().get(DGraphic.P_MIN_HEIGHT, 0));
		int max = Math.min(graphic.getProperties().get(DGraphic.P_MAX_WIDTH, Integer.MAX_VALUE),
				graphic.getProperties().get(DGraphic.P_MAX_HEIGHT, Integer.MAX_VALUE));
		int d = Math.min(maxWidth - legendWidth, maxHeight - titleHeight);
		d = Math.max(Math.min(d, max), min);
		Line line = new Line();
		Box box = new Box();
		box.kind = Box.PIE;
		box.item = graphic;
		box.element = graphic;
		box.font = font;
		box.fore = color(graphic, true, SWT.COLOR_BLACK);
		box.text = titleHeight > 0 ? title : null;
		box.titleHeight = titleHeight;
		box.diameter = d;
		box.legendLine = legend ? lineHeight : 0;
		box.width = d + legendWidth;
		box.height = titleHeight + d + SPACING;
		box.x = Math.max(0, (width - box.width) / 2);
		box.pos = pos;
		box.length = 1;
		pos++;
		line.boxes.add(box);
		line.width = box.width;
		line.height = box.height;
		add(line);
	}

	/**
	 * @return the first style part found on the item or its parents, then on the page
	 */
	private IDStyle styleWith(DItem item, int part) {
		for (DItem i = item; i != null; i = i.getParent()) {
			if (has(i.getStyle(), part))
				return i.getStyle();
		}
		return has(pageStyle, part) ? pageStyle : null;
	}

	private static boolean has(IDStyle style, int part) {
		if (style == null)
			return false;
		switch (part) {
		case 0:
			return style.getFont() != null;
		case 1:
			return style.getForeColor() != null;
		default:
			return style.getBackColor() != null;
		}
	}

	private Font font(DItem item) {
		IDStyle style = styleWith(item, 0);
		return style == null ? display.getSystemFont() : SWTDStyle.getFont(display, style.getFont());
	}

	private Color color(DItem item, boolean fore, int systemColor) {
		IDStyle style = styleWith(item, fore ? 1 : 2);
		if (style == null)
			return display.getSystemColor(systemColor);
		DColor color = fore ? style.getForeColor() : style.getBackColor();
		return SWTDStyle.getColor(display, color).getColor();
	}

	private Image image(String path) {
		if (path == null)
			return null;
		if (images.containsKey(path))
			return (Image) images.get(path);
		Image image = null;
		try {
			image = new Image(display, path);
		} catch (RuntimeException e) {
			// unreadable: shown as an empty square
		}
		images.put(path, image);
		return image;
	}
}
