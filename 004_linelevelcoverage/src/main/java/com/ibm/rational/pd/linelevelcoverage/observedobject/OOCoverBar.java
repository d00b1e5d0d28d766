package com.ibm.rational.pd.linelevelcoverage.observedobject;

import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DStyleRegistry;
import com.ibm.rational.jscrib.core.IDStyle;
import com.ibm.rational.jscrib.drawutil.SWTDStyle;
import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The bar beside the coverage navigator's tree: level with each visible row, the shares of its
 * covered, partially covered and uncovered lines, top down, in the colours of the graphic styles
 * "Covered", "Partially covered" and "Uncovered".
 */
public class OOCoverBar extends Canvas {
	private static final int WIDTH = 12;
	private static final int MARGIN = 2;

	private OOTree tree;
	private boolean needRedraw = true;

	public OOCoverBar(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
				needRedraw = false;
			}
		});
	}

	/**
	 * @return the width the bar wants
	 */
	public int preferedWidth() {
		return WIDTH + 2 * MARGIN;
	}

	/**
	 * Marks the rows as changed, so the next paint of the tree redraws the bar.
	 */
	public void setNeedRedraw(boolean needRedraw) {
		this.needRedraw = needRedraw;
	}

	public void setTree(OOTree tree) {
		this.tree = tree;
	}

	public void slot_widgetSelected(SelectionEvent e) {
		redrawLater();
	}

	public void slot_treeExpanded(TreeEvent e) {
		// the items of the expanded node are made after this event
		redrawLater();
	}

	public void slot_treeCollapsed(TreeEvent e) {
		redrawLater();
	}

	public void slot_paintControl(PaintEvent e) {
		if (needRedraw && !isDisposed())
			redraw();
	}

	public void slot_verticalScroll(SelectionEvent e) {
		redrawLater();
	}

	private void redrawLater() {
		needRedraw = true;
		Display display = getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed())
					redraw();
			}
		});
	}

	private void paint(GC gc) {
		if (tree == null || tree.isDisposed())
			return;
		DStyleRegistry styles = LineLevelCoveragePlugin.getCurrentGraphicStyles();
		Color[] colors = { color(styles, "Covered"), color(styles, "Partially covered"), color(styles, "Uncovered") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int offset = tree.getBounds().y - getBounds().y + tree.getBorderWidth() + tree.getHeaderHeight();
		paint(gc, tree.getItems(), colors, offset, getClientArea().height);
	}

	/**
	 * Paints the rows of the items and of the items shown below them, down to bottom.
	 *
	 * @return false once past bottom
	 */
	private boolean paint(GC gc, TreeItem[] items, Color[] colors, int offset, int bottom) {
		for (int n = 0; n < items.length; n++) {
			TreeItem item = items[n];
			Rectangle bounds = item.getBounds();
			int y = bounds.y + offset;
			if (y > bottom)
				return false;
			if (y + bounds.height >= 0 && item.getData() instanceof OOTreeViewer.NodeItem) {
				int[] counts = ((OOTreeViewer.NodeItem) item.getData()).getLineCounts();
				int total = counts[0] + counts[1] + counts[2];
				int height = Math.max(1, bounds.height - 2);
				if (total > 0) {
					int top = y + 1;
					int done = 0;
					for (int i = 0; i < 3; i++) {
						done += counts[i];
						int end = y + 1 + Math.round((float) height * done / total);
						gc.setBackground(colors[i]);
						gc.fillRectangle(MARGIN, top, WIDTH, end - top);
						top = end;
					}
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
					gc.drawRectangle(MARGIN, y + 1, WIDTH - 1, height - 1);
				}
			}
			if (item.getExpanded() && !paint(gc, item.getItems(), colors, offset, bottom))
				return false;
		}
		return true;
	}

	private Color color(DStyleRegistry styles, String name) {
		IDStyle style = styles.getFirstStyle(name);
		DColor color = style == null ? null : style.getBackColor();
		return SWTDStyle.getColor(getDisplay(), color).getColor();
	}
}
