package torrerio.views;

import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;

/**
 * Holds a JCanvas with a horizontal scrollbar below it and a vertical one to its right. The canvas
 * is never moved: it always fills the viewport and draws from its own origin, which the
 * scrollbars set through its AdjustmentListener. The canvas's preferred size is the scrolled area.
 */
public class JCanvasScroller extends Panel {

    /** Values for setShowHsb and setShowVsb. */
    public static final int NEVER = 0;
    public static final int AS_NEEDED = 1;
    public static final int ALWAYS = 2;

    private JCanvas _canvas;
    private final Scrollbar _hsb = new Scrollbar(Scrollbar.HORIZONTAL);
    private final Scrollbar _vsb = new Scrollbar(Scrollbar.VERTICAL);
    private int _showHsb = AS_NEEDED;
    private int _showVsb = AS_NEEDED;
    private int _width = 0;

    public JCanvasScroller() {
        super(null);
        add(_hsb);
        add(_vsb);
    }

    public void doLayout() {
        updateScrollbars();
    }

    public Adjustable getHAdjustable() {
        return _hsb;
    }

    /**
     * The width given by setWidth, 0 by default; the height is left to the surrounding layout.
     */
    public Dimension getPreferredSize() {
        return new Dimension(_width, 0);
    }

    public Adjustable getVAdjustable() {
        return _vsb;
    }

    /** The size of the visible part of the canvas, which is the canvas's own size. */
    public Dimension getViewportSize() {
        return _canvas.getSize();
    }

    /**
     * Moves p into the range the origin may take: 0 up to the canvas's preferred size less the
     * viewport. Example: 1000 wide in a 300 wide viewport allows x from 0 to 700.
     */
    public void scrollLimit(Point p) {
        Dimension area = _canvas.getPreferredSize();
        Dimension view = getViewportSize();
        p.x = Math.max(0, Math.min(p.x, area.width - view.width));
        p.y = Math.max(0, Math.min(p.y, area.height - view.height));
    }

    /** The canvas must have been built with this scroller. */
    public void setCanvas(JCanvas canvas) {
        _canvas = canvas;
        add(canvas);
    }

    /** Moves the scrollbars only; the canvas has already set its origin. */
    public void setScrollPosition(int x, int y) {
        _hsb.setValue(x);
        _vsb.setValue(y);
    }

    /** NEVER, AS_NEEDED (the default) or ALWAYS. */
    public void setShowHsb(int show) {
        _showHsb = show;
    }

    /** NEVER, AS_NEEDED (the default) or ALWAYS. */
    public void setShowVsb(int show) {
        _showVsb = show;
    }

    /** Sets the preferred width of the whole scroller. */
    public void setWidth(int width) {
        _width = width;
    }

    /**
     * Lays out the canvas and the scrollbars, then sets the scrollbars from the canvas's preferred
     * size, origin and viewport, and redraws the canvas. An origin out of range, as left by a zoom
     * out, is pulled back into range and passed to the canvas as an adjustment.
     */
    public void updateScrollbars() {
        Dimension size = getSize();
        Dimension area = _canvas.getPreferredSize();
        int barHeight = _hsb.getPreferredSize().height;
        int barWidth = _vsb.getPreferredSize().width;
        boolean hsb = _showHsb == ALWAYS;
        boolean vsb = _showVsb == ALWAYS;
        // Showing one bar narrows the viewport, which may make the other one needed: the second
        // pass catches that.
        for (int pass = 0; pass < 2; pass++) {
            if (_showHsb == AS_NEEDED)
                hsb = area.width > size.width - (vsb ? barWidth : 0);
            if (_showVsb == AS_NEEDED)
                vsb = area.height > size.height - (hsb ? barHeight : 0);
        }
        int viewWidth = Math.max(0, size.width - (vsb ? barWidth : 0));
        int viewHeight = Math.max(0, size.height - (hsb ? barHeight : 0));
        _canvas.setBounds(0, 0, viewWidth, viewHeight);
        _hsb.setBounds(0, viewHeight, viewWidth, barHeight);
        _vsb.setBounds(viewWidth, 0, barWidth, viewHeight);
        _hsb.setVisible(hsb);
        _vsb.setVisible(vsb);

        Point origin = _canvas.getOrigin();
        Point p = new Point(origin);
        scrollLimit(p);
        // AWT scrollbars take values from minimum to maximum less the visible amount.
        _hsb.setValues(p.x, viewWidth, 0, Math.max(area.width, viewWidth));
        _vsb.setValues(p.y, viewHeight, 0, Math.max(area.height, viewHeight));
        _hsb.setBlockIncrement(Math.max(1, viewWidth));
        _vsb.setBlockIncrement(Math.max(1, viewHeight));
        if (p.x != origin.x)
            _canvas.adjustmentValueChanged(new AdjustmentEvent(_hsb,
                    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, p.x));
        if (p.y != origin.y)
            _canvas.adjustmentValueChanged(new AdjustmentEvent(_vsb,
                    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, p.y));
        _canvas.redraw();
    }
}
