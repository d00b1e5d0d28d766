/*
 * Draws diagrams on an AWT canvas in world coordinates and maps them to pixels through an offset
 * (_left, _top), per-axis scales and a scroll origin in pixels. denormX/denormY and
 * fdenormX/fdenormY convert from world to screen, and normX/normY convert back. Every drawing
 * primitive converts its arguments this way, then paints through one cached Graphics: either the
 * component's own, or an offscreen image that refresh() later copies to the screen. Zooming and
 * scrolling change the scales and origin, record the result in a ZoomHistory, and sync an optional
 * JCanvasScroller, whose scrollbar moves come back through adjustmentValueChanged. Key and action
 * events map onto the same scroll and zoom calls.
 */
package torrerio.views;

import java.awt.Adjustable;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import torrerio.main.Torrerio;

/**
 * Listens to its own keys (registered in the constructor), to zoom buttons through action
 * commands, and to the scroller's adjustables once initScroller has run.
 */
public class JCanvas extends Canvas implements ActionListener, AdjustmentListener, KeyListener {
    static final int SMALLEST_Y_COORD = 0;
    /**
     * Upper pixel bound for screen y: drawLine clamps endpoints to 0..this value, the rectangle
     * primitives skip shapes whose top lies beyond it, and arrowheads are drawn only when both
     * wing y values lie strictly inside 0..this value.
     */
    static final int BIGGEST_Y_COORD = 30000;
    /**
     * Fraction of each colour's distance from white that is kept when painting; 1 draws colours
     * unchanged, and smaller values fade them toward white (see graphics(Color)).
     */
    float _saturationFraction = 1;

    /**
     * Action commands recognised by actionPerformed; the same characters also zoom from the
     * keyboard.
     */
    public final static String ZOOM_IN = "+";
    public final static String ZOOM_OUT = "-";
    /**
     * One zoomIn multiplies both scales by this factor and one zoomOut divides by it, so the two
     * undo each other unless a scale limit clamped the step.
     */
    protected final double MAG_STEP = 2.0;
    /**
     * Scrollbar unit increments in pixels, horizontal and vertical, applied in initScroller.
     */
    protected final int HSPC = 100;
    protected final int VSPC = 50;

    /**
     * Pixel length multiplier for the wings drawn by drawArrow2.
     */
    private static final int ARROW_FACTOR = 4;

    private static final int MIN_FONT_SIZE;
    private static final int MAX_FONT_SIZE = 72;
    static {
        // Set during class initialization from the application's tiny font size; scaled fonts
        // never go below it.
        MIN_FONT_SIZE = Torrerio.getTinyFontSize();
    }

    /**
     * Extension factor used by extendedTo to leave room past the point reached: a point 8 units
     * left of the edge extends the width by 10.
     */
    private static final double GROWTH_FACTOR = 1.25;

    /**
     * World coordinates of the canvas's top-left corner; every world-to-screen conversion
     * subtracts them before scaling.
     */
    private double _left;
    private double _top;
    /**
     * Extent of the drawing area in world units; getPreferredSize multiplies it by the scales.
     */
    private double _prefWidth;
    private double _prefHeight;
    /**
     * Pixels per world unit on each axis; the setters cap them at _xscaleMax/_yscaleMax.
     */
    private double _xscale = 1.0;
    private double _yscale = 1.0;
    private double _xscaleMax = 64.0;
    private double _yscaleMax = 64.0;
    /**
     * Scroll offset in pixels, subtracted after scaling; the zoom code moves it so that a chosen
     * screen point stays fixed.
     */
    private DoublePoint _origin = new DoublePoint();

    private Font _font;
    private FontMetrics _fontMetrics;
    /**
     * Offscreen buffer used only while double buffering; it is created lazily at the visible size
     * and dropped by invalidateImage.
     */
    private Image _image;
    /**
     * Lazily created XOR-mode contexts on the component's own Graphics, so selection outlines
     * bypass the offscreen buffer; drawing the same shape twice with them restores the pixels.
     */
    private Graphics _xor;
    private Graphics _selectionXorGraphics;
    /**
     * Shared context for all primitives; graphics(Color) sets its colour before every draw, so any
     * caller that changes its font must restore it afterwards.
     */
    protected Graphics _graphics;

    private JCanvasScroller _scroller = null;
    /**
     * Size at the last paint, which sizeChanged compares against to decide whether the offscreen
     * buffer must be rebuilt.
     */
    private Dimension _prevSize = new Dimension();

    private boolean _scalingFonts = false;
    private boolean _dblBuf = false;

    /**
     * Tracked from presses and releases of the Control key itself; keyPressed uses it to choose
     * large horizontal steps.
     */
    protected boolean _controlDown = false;

    private ZoomHistory _zoomHistory = new ZoomHistory();

    /**
     * Registers itself for key events; it reacts only while it has focus, which actionPerformed
     * requests after a zoom.
     */
    public JCanvas() {
        super();
        addKeyListener(this);
    }

    /**
     * Attaches the scroller after the basic setup; use this form when the canvas lives inside a
     * JCanvasScroller.
     */
    public JCanvas(JCanvasScroller scroller) {
        this();
        initScroller(scroller);
    }

    /**
     * Unknown commands return before requestFocus, so focus moves only after a zoom.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equals(ZOOM_IN)) {
            zoomIn();
        } else if (ae.getActionCommand().equals(ZOOM_OUT)) {
            zoomOut();
        } else {
            return;
        }

        requestFocus();
    }

    /**
     * Scrollbar values are pixel offsets, so they go straight into _origin, capped at the
     * adjustable's maximum. setScrollPosition is not called because the scrollbar already holds
     * the value.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        Adjustable adj = e.getAdjustable();
        if (adj.getOrientation() == Adjustable.HORIZONTAL) {
            _origin.setX(Math.min(e.getValue(), adj.getMaximum()));
        } else {
            _origin.setY(Math.min(e.getValue(), adj.getMaximum()));
        }
        scrollLimit(_origin.toPoint());
        redraw();
    }

    /**
     * Copies the other canvas's vertical mapping (top, y scroll offset, height, y scale) so the
     * same world y lands on the same screen row in both. Returns true only when something differed
     * and the scrollbars were updated.
     */
    public boolean alignVertical(JCanvas other) {
        if (_top != other._top || _origin.getY() != other._origin.getY() || _prefHeight != other._prefHeight
                || _yscale != other._yscale) {
            _top = other._top;
            _origin.setY(other._origin.getY());
            _prefHeight = other._prefHeight;
            yscale(other.yscale());
            updateScrollbars();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the current origin and scales as the bookmark that zoomToBookmarkConfiguration later
     * restores.
     */
    public void bookmarkZoomConfiguration() {
        _zoomHistory.markZoomConfig(_origin, _xscale, _yscale);
    }

    public double bottom() {
        return _top + height();
    }

    /**
     * Erases the full component size on the shared context; with double buffering this clears the
     * offscreen image, not the screen.
     */
    public void clear() {
        Dimension d = getSize();
        Graphics g = graphics();
        if (g != null) {
            g.clearRect(0, 0, d.width, d.height);
        }
    }

    public void deleteZoomHistory() {
        _zoomHistory.deleteZoomHistory();
    }

    /**
     * Converts world x to a screen pixel: shift by _left, scale, subtract the scroll offset, then
     * round. Example: with _left 10, _xscale 2 and origin x 30, x 40 maps to (30*2)-30 = 30, and
     * normX(30) gives 40 back.
     */
    public int denormX(double x) {
        return (int) Math.round((x - _left) * _xscale - _origin.getX());
    }

    public int denormY(double y) {
        return (int) Math.round((y - _top) * _yscale - _origin.getY());
    }

    /**
     * Clamps each factor so the resulting scale cannot exceed its maximum, then moves the origin
     * by the clamped factor so the screen point (xOrigin, yOrigin) stays fixed. Example: with
     * _xscaleMax 64 and xscale 48, a factor of 2 becomes 64/48, giving a scale of 64. Each zoom is
     * recorded in the history.
     */
    protected void denormZoom(double xScaleFactor, double yScaleFactor, double xOrigin, double yOrigin) {
        xScaleFactor = Math.min(_xscaleMax / xscale(), xScaleFactor);
        yScaleFactor = Math.min(_yscaleMax / yscale(), yScaleFactor);
        xscale(xscale() * xScaleFactor);
        yscale(yscale() * yScaleFactor);
        zoomJCanvasScroller(xScaleFactor, yScaleFactor, xOrigin, yOrigin);
        _zoomHistory.addZoomConfig(_origin, _xscale, _yscale);
    }

    protected boolean doubleBuffering() {
        return _dblBuf;
    }

    /**
     * Switching mode discards the buffer and the cached Graphics so the next graphics() call picks
     * the right target.
     */
    protected void doubleBuffering(boolean b) {
        _dblBuf = b;
        invalidateImage();
    }

    /**
     * Arrowhead length bounds in pixels, larger when the application uses big fonts.
     */
    static final int MIN_ARROW_LENGTH = Torrerio.useBigFonts()?16:11;
    static final int MAX_ARROW_LENGTH = Torrerio.useBigFonts()?28:16;
    static final double ARROW_ANGLE = 0.2879793265790644;
    /**
     * The head is drawn before the shaft, so the line is painted over the head.
     */
    public void drawArrow(final double x1, final double y1, final double x2, final double y2,
                                 final Color color){
        drawArrowhead(x1, y1, x2, y2, color);
        drawLine(x1, y1, x2, y2, color);
    }

    /**
     * Draws a head at each end, one for each direction, then the shaft.
     */
    public void drawDoubleArrow(final double x1, final double y1, final double x2, final double y2,
                                 final Color color){
        drawArrowhead(x1, y1, x2, y2, color);
        drawArrowhead(x2, y2, x1, y1, color);
        drawLine(x1, y1, x2, y2, color);
    }

    /**
     * Builds a filled triangle at (x2, y2) pointing away from (x1, y1), working in screen pixels
     * so the head keeps its shape at any zoom.
     */
    void drawArrowhead(final double x1, final double y1, final double x2, final double y2,
                              final Color color){
        // convert to screen coordinates
        final int sx1 = denormX(x1);
        final int sy1 = denormY(y1);
        final int sx2 = denormX(x2);
        final int sy2 = denormY(y2);
        final int dx = sx2 - sx1;
        final int dy = sy2 - sy1;
        //compute angle of the arrow
        double angle;
        // The shaft angle is folded into 0..pi/2 using the absolute slope, and the quadrant is
        // restored below from the signs of the deltas. A vertical shaft (dx 0) takes pi/2
        // directly, which avoids dividing by zero.
        if (dx == 0)
            angle = Math.PI/2.0;
        else
            angle = Math.abs(Math.atan((double) dy / dx));
        //compute angles of arrow wings
        double angle1;
        // Wing angles are the shaft angle plus and minus ARROW_ANGLE, reflected back into 0..pi/2
        // when they overflow either end. The later branches test the same overflow to flip the
        // sign of the matching offset.
        if (angle + ARROW_ANGLE <= Math.PI/2.0)
            angle1 = angle + ARROW_ANGLE;
        else
            angle1 = Math.PI - (angle + ARROW_ANGLE);
        double angle2;
        if (angle - ARROW_ANGLE >= 0.0)
            angle2 = angle - ARROW_ANGLE;
        else
            angle2 = -angle + ARROW_ANGLE;
        // compute arrowhead length
        double arrowLength = Math.sqrt(dx*dx + dy*dy);
        // Head length is a fifth of the on-screen shaft length, clamped. Without big fonts, a
        // 100-pixel shaft gives 20, cut to MAX_ARROW_LENGTH 16; a 30-pixel shaft gives 6, raised
        // to MIN_ARROW_LENGTH 11.
        arrowLength = Math.min(MAX_ARROW_LENGTH, Math.max(MIN_ARROW_LENGTH, arrowLength * .2));
        // compute arrow wing displacements
        final double dx1 = arrowLength * Math.cos(angle1);
        final double dy1 = arrowLength * Math.sin(angle1);
        final double dx2 = arrowLength * Math.cos(angle2);
        final double dy2 = arrowLength * Math.sin(angle2);
        // compute coordinates of the arrow wings
        double x3;
        double x4;
        // Wing points are placed back from the tip toward the tail: offsets are subtracted when
        // the shaft runs toward +x and added otherwise. A wing whose angle was reflected past pi/2
        // goes the other way.
        if (sx2 > sx1) {
            x3 = sx2 - dx2;
            if (angle + ARROW_ANGLE > Math.PI/2)
                x4 = sx2 + dx1;
            else
                x4 = sx2 - dx1;
        } else {
            x3 = sx2 + dx2;
            if (angle + ARROW_ANGLE > Math.PI/2)
                x4 = sx2 - dx1;
            else
                x4 = sx2 + dx1;
        }
        double y3;
        double y4;
        // Places the wings in y the same way, using the sign of the vertical delta and the
        // reflection at 0 for the second wing.
        if (sy2 > sy1) {
            y3 = sy2 - dy1;
            if (angle - ARROW_ANGLE < 0)
                y4 = sy2 + dy2;
            else
                y4 = sy2 - dy2;
        } else {
            y3 = sy2 + dy1;
            if (angle - ARROW_ANGLE < 0)
                y4 = sy2 - dy2;
            else
                y4 = sy2 + dy2;
        }
        // The head is skipped rather than clipped when either wing y falls outside the open range
        // 0..BIGGEST_Y_COORD.
        if (y3 > 0 && y3 < BIGGEST_Y_COORD && y4 > 0 && y4 < BIGGEST_Y_COORD) {
            int[] arrowX = {sx2, (int) x4, (int) x3};
            int[] arrowY = {sy2, (int) y3, (int) y4};
            graphics(color).fillPolygon(arrowX, arrowY, 3);
        }
    }

    /**
     * Line-style arrow: the wings are two short strokes built from the shaft direction, scaled to
     * ARROW_FACTOR pixels times the zoom and turned by adding and subtracting half of the
     * perpendicular.
     */
    public void drawArrow2(double x1, double y1, double x2, double y2, Color color) {
        int sx1 = denormX(x1);
        int sy1 = denormY(y1);
        int sx2 = denormX(x2);
        int sy2 = denormY(y2);
        int dx = sx2 - sx1;
        int dy = sy2 - sy1;
        int len = (int) Math.sqrt(dx * dx + dy * dy);
        // Normalising is skipped for shafts of length 0 or 1, which keep their raw pixel deltas.
        // Example: dx 30, dy 40, length 50 at scale 1 gives dx 2 (2.4 rounded) and dy 3 (3.2
        // rounded), so the wings end at (sx2-3, sy2-2) and (sx2-1, sy2-4).
        if (len > 1) {
            dx = (int) Math.round(((dx * ARROW_FACTOR) * _xscale) / len);
            dy = (int) Math.round(((dy * ARROW_FACTOR) * _yscale) / len);
        }
        // A zero direction gives no wings, only the shaft.
        if (dx != 0 || dy != 0) {
            graphics(color).drawLine(sx2, sy2, sx2 - dx - dy / 2, sy2 + dx / 2 - dy);
            graphics(color).drawLine(sx2, sy2, sx2 - dx + dy / 2, sy2 - dx / 2 - dy);
        }
        graphics(color).drawLine(sx1, sy1, sx2, sy2);
    }

    public void drawBookmark(final double x, final double y, final String label) {
        drawBookmark(x, y, label, Color.yellow);
    }

    /** Draw a bookmark flag with a pole, in the given color. */
    public void drawBookmark(final double x, final double y, final String label, Color color) {
        // The flag is at least 35 pixels wide with the label centred, and its bottom sits
        // flagHeight above the anchor so the pole reaches down to the anchored point. Example: a
        // label 20 pixels wide gives flagWidth 35 and leftMargin 7; font size 12 gives flagHeight
        // 24.
        double fontSize = (double) getFont().getSize();
        int labelWidth = getFontMetrics().stringWidth(label);
        int flagWidth = Math.max(35, labelWidth + 6);
        int leftMargin = (flagWidth - labelWidth) / 2;
        int fontHeight = (int) fontSize;
        int poleSize = 3;
        int flagHeight = fontHeight + poleSize + 9;
        int scaledX = (int) Math.round(fdenormX(x));
        int scaledY = (int) Math.round(fdenormY(y)) - flagHeight;
        int descent = getFontMetrics().getMaxDescent();
        // Paints the fill, then the outline, then the text, then the pole left of the flag, so
        // each later step lies over the earlier ones.
        graphics(color).fillRect(scaledX, scaledY - descent, flagWidth, fontHeight + descent);
        graphics(Color.black).drawRect(scaledX, scaledY - descent, flagWidth, fontHeight + descent);
        graphics(Color.black).drawString(label, scaledX + leftMargin, (int) (scaledY + fontSize));
        graphics(Color.black).fillRect(scaledX - poleSize, scaledY - descent - 2, poleSize, flagHeight + descent + 2);
    }

    /**
     * Diamond with vertices at the midpoints of the scaled box's edges; sizes below one pixel are
     * raised to 1 so a tiny shape still shows.
     */
    public void drawDiamond(double xf, double yf, double wf, double hf, Color color, boolean filled) {
        int x = denormX(xf);
        int y = denormY(yf);
        double xscale = _xscale;
        double yscale = _yscale;
        int w = (int) Math.round(xscale * wf);
        int h = (int) Math.round(yscale * hf);
        if (w < 1)
            w = 1;
        if (h < 1)
            h = 1;
        int[] pointsx = { x + w / 2, x + w, x + w / 2, x };
        int[] pointsy = { y, y + h / 2, y + h, y + h / 2 };
        if (filled) graphics(color).fillPolygon(pointsx, pointsy, 4);
        else graphics(color).drawPolygon(pointsx, pointsy, 4);
    }

    /**
     * Only y is clamped and x passes through unchanged. Clamping an endpoint changes the line's
     * slope rather than cutting the line at the edge.
     */
    public void drawLine(double x1, double y1, double x2, double y2, Color color) {
        int sx1 = denormX(x1);
        int sy1 = denormY(y1);
        int sx2 = denormX(x2);
        int sy2 = denormY(y2);
        // clip the y coordinates of the endpoints to 0..BIGGEST_Y_COORD
        if (sy1 > BIGGEST_Y_COORD) sy1 = BIGGEST_Y_COORD;
        if (sy1 < 0) sy1 = 0;
        if (sy2 > BIGGEST_Y_COORD) sy2 = BIGGEST_Y_COORD;
        if (sy2 < 0) sy2 = 0;
        graphics(color).drawLine(sx1, sy1, sx2, sy2);
    }

    /**
     * Draws an oval of the scaled size, centred horizontally on x with its bottom at y, so the
     * loop sits above the anchor point.
     */
    public void drawLoop(double x, double y, double width, double height, Color color) {
        int loopx = denormX(x);
        int loopy = denormY(y);
        int loopwidth = (int) Math.round(width * _xscale);
        int loopheight = (int) Math.round(height * _yscale);
        int cutoutHeight = (int) Math.round(4.0 * _xscale);
        int cutoutWidth = (int) Math.round(4.0 * _yscale);

        graphics(color).drawOval(loopx - loopwidth / 2, loopy - loopheight, loopwidth, loopheight);

    }

    /**
     * Skips boxes under one pixel in either direction. A top above the window is moved to 0 and
     * the height is shortened by the same amount, which keeps the bottom in place: y -5, h 20
     * becomes y 0, h 15.
     */
    public void drawRect(double xf, double yf, double wf, double hf, Color color) {
        int x = (int) Math.round(fdenormX(xf));
        int y = (int) Math.round(fdenormY(yf));
        int w = (int) Math.round(_xscale * wf);
        int h = (int) Math.round(_yscale * hf);
        if (w < 1 || h < 1)
            return;     // width or height less then 1 pixel: no-op
        // keep the top of the rectangle within 0..BIGGEST_Y_COORD
        if (y > BIGGEST_Y_COORD)
            return; // completely out of range, draw nothing
        else if (y < 0) {
            // top above the top boundary; clip it to 0
            h += y;
            y = 0;
        }
        // draw at least 1 pixel
        if (w < 1)
            w = 1;
        if (h < 1)
            h = 1;
        graphics(color).drawRect(x, y, w, h);
    }

    /**
     * Positions are truncated here rather than rounded as in drawRect. Filled boxes are painted
     * with the blue XOR context and then outlined with the red one, so a second call with the same
     * arguments erases the box.
     */
    public void drawRectXor(double xf, double yf, double wf, double hf, boolean filled) {
        int x = (int) fdenormX(xf);
        int y = (int) fdenormY(yf);
        int w = (int) Math.round(_xscale * wf);
        int h = (int) Math.round(_yscale * hf);
        if (w < 1 || h < 1)
            return;     // width or height less then 1 pixel: no draw requested
        if (filled)
            selectionXorGraphics().fillRect(x, y, w, h);
        xorGraphics().drawRect(x, y, w, h);
    }

    /**
     * The side length scales with _xscale only. Squares below one pixel are skipped here, while
     * fillSquare raises them to 1.
     */
    public void drawSquare(double xf, double yf, double sizef, Color color) {
        int x = denormX(xf);
        int y = denormY(yf);
        int size = (int) Math.round(sizef * _xscale);
        if (size < 1)
            return;
        graphics(color).drawRect(x, y, size, size);
    }

    /**
     * Temporarily swaps in a bold font scaled by fontScale and lowers the baseline by the size
     * gain: font 12 at scale 1.5 gives size 18 and an offset of 6. The original font is restored
     * because the context is shared.
     */
    public void drawBoldString(String string, double xf, double yf, Color color, float fontScale) {
        int x = (int) Math.round(fdenormX(xf));
        int y = (int) Math.round(fdenormY(yf));
        Graphics g = graphics(color);
        Font font = getFont();
        int oldFontSize = font.getSize();
        int boldFontSize = (int) (oldFontSize * fontScale);
        int yOffset = boldFontSize - oldFontSize;
        g.setFont(new Font(font.getName(), Font.BOLD, boldFontSize));
        g.drawString(string, x, y + yOffset);
        g.setFont(font);
    }

    /**
     * Uses the same approach at 85% size and the current style; the offset is negative, so font 12
     * becomes 10 and the baseline rises by 2.
     */
    public void drawSmallString(String string, double xf, double yf, Color color) {
        float fontScale = 0.85f;
        int x = (int) Math.round(fdenormX(xf));
        int y = (int) Math.round(fdenormY(yf));
        Graphics g = graphics(color);
        Font font = getFont();
        int oldFontSize = font.getSize();
        int newFontSize = (int) (oldFontSize * fontScale);
        int yOffset = newFontSize - oldFontSize;
        g.setFont(new Font(font.getName(), font.getStyle(), newFontSize));
        g.drawString(string, x, y + yOffset);
        g.setFont(font);
    }

    /**
     * y is the text baseline, as for Graphics.drawString.
     */
    public void drawString(String string, double xf, double yf, Color color) {
        int x = (int) Math.round(fdenormX(xf));
        int y = (int) Math.round(fdenormY(yf));
        graphics(color).drawString(string, x, y);
    }

    /**
     * Direction codes for the triangle primitives.
     */
    public static final byte TRIANGLE_LEFT = 0;
    public static final byte TRIANGLE_RIGHT = 1;
    public static final byte TRIANGLE_UP = 2;
    public static final byte TRIANGLE_DOWN = 3;

    /**
     * Vertex buffers reused by every triangle call instead of allocating new arrays for each draw.
     */
    final int[] triangleXs = new int[3];
    final int[] triangleYs = new int[3];

    public void drawTriangle(double xf, double yf, double wf, double hf, byte direction, Color color) {
        drawOrFillTriangle(xf, yf, wf, hf, direction, color, false);
    }

    /**
     * Works in unrounded screen coordinates and rounds only the final vertices. LEFT uses corners
     * (x+w, y+h) and (x+w, y) with apex (x, y+h/2); RIGHT uses (x, y) and (x, y+h) with apex (x+w,
     * y+h/2); UP uses (x+w, y+h) and (x, y+h) with apex (x+w/2, y); DOWN uses (x, y) and (x+w, y)
     * with apex (x+w/2, y+h).
     */
    public void drawOrFillTriangle(double xf, double yf, double wf, double hf, byte direction, Color color, boolean fill) {
        double x = fdenormX(xf);
        double y = fdenormY(yf);
        double w = _xscale * wf;
        double h = _yscale * hf;
        if (w < 1)
            w = 1;
        if (h < 1)
            h = 1;
        double points0x;
        double points0y;
        double points1x;
        double points1y;
        double points2x;
        double points2y;
        if (direction != TRIANGLE_RIGHT && direction != TRIANGLE_DOWN) {
            points0x = x + w;
            points0y = y + h;
        } else {
            points0x = x;
            points0y = y;
        }
        if (direction != TRIANGLE_DOWN && direction != TRIANGLE_LEFT) {
            points1x = x;
            points1y = y + h;
        } else {
            points1x = x + w;
            points1y = y;
        }
        switch (direction) {
        case TRIANGLE_RIGHT:
            points2x = x + w;
            points2y = y + h / 2;
            break;
        case TRIANGLE_UP:
            points2x = x + w / 2;
            points2y = y;
            break;
        case TRIANGLE_DOWN:
            points2x = x + w / 2;
            points2y = y + h;
            break;
        default:        // TRIANGLE_LEFT:
            points2x = x;
            points2y = y + h / 2;
            break;
        }
        triangleXs[0] = (int) Math.round(points0x);
        triangleXs[1] = (int) Math.round(points1x);
        triangleXs[2] = (int) Math.round(points2x);
        triangleYs[0] = (int) Math.round(points0y);
        triangleYs[1] = (int) Math.round(points1y);
        triangleYs[2] = (int) Math.round(points2y);
        if (fill) graphics(color).fillPolygon(triangleXs, triangleYs, 3);
        else graphics(color).drawPolygon(triangleXs, triangleYs, 3);
    }

    /**
     * Grows the area so that (x, y) lies inside, and returns whether it did. A point before the
     * left edge moves _left to it and adds 1.25 times the overrun to the width. A point past the
     * right edge sets the width to 1.25 times its distance from _left. Example: with left 0 and
     * width 100, x -8 gives width 110 and left -8, while x 200 gives width 250. y works the same
     * way.
     */
    protected boolean extendedTo(double x, double y) {
        boolean extended = false;
        double deltax = 0;  // amount that canvas must be extended to the left
        double deltay = 0;  // amount that canvas must be extended upward
        if (x < left()) {
            deltax = GROWTH_FACTOR * (left() - x);
            _prefWidth += deltax;
            left(x);
            extended = true;
        } else if (x > left() + width()) {
            _prefWidth = GROWTH_FACTOR * (x - left());
            extended = true;
        }
        if (y < top()) {
            deltay = GROWTH_FACTOR * (top() - y);
            _prefHeight += deltay;
            top(y);
            extended = true;
        } else if (y > top() + height()) {
            _prefHeight = GROWTH_FACTOR * (y - top());
            extended = true;
        }
        // Only leftward and upward growth shifts the origin, by the added amount in pixels; growth
        // to the right or downward leaves the origin alone.
        if (extended) {
            // update _origin if window dimension changed
            double originx = deltax * _xscale;
            double originy = deltay * _yscale;
            _origin.translate(originx, originy);
            updateScrollbars();
        }
        return extended;
    }

    /**
     * Unrounded forms of denormX/denormY, used where rounding should happen after further
     * arithmetic.
     */
    protected double fdenormX(double x) {
        return (x - _left) * _xscale - _origin.getX();
    }

    protected double fdenormY(double y) {
        return (y - _top) * _yscale - _origin.getY();
    }

    /**
     * Filled diamond with a bevel. Darker strokes run along the top-right and bottom-right edges,
     * with the bottom-right doubled one pixel outward. Brighter strokes run along the bottom-left
     * and top-left edges, with the top-left doubled.
     */
    public void fill3DDiamond(double xf, double yf, double wf, double hf, Color color) {
        int x = denormX(xf);
        int y = denormY(yf);
        double xscale = _xscale;
        double yscale = _yscale;
        int w = (int) Math.round(xscale * wf);
        int h = (int) Math.round(yscale * hf);
        if (w < 1)
            w = 1;
        if (h < 1)
            h = 1;
        int[] nX = { x + w / 2, x + w, x + w / 2, x };
        int[] nY = { y, y + h / 2, y + h, y + h / 2 };
        graphics(color).fillPolygon(nX, nY, 4);

        Color colorDark = color.darker();
        graphics(colorDark).drawLine(x + w / 2, y, x + w, y + h / 2);
        graphics(colorDark).drawLine(x + w, y + h / 2, x + w / 2, y + h);
        graphics(colorDark).drawLine(x + w + 1, y + h / 2, x + w / 2, y + h + 1);

        Color colorBright = color.brighter();
        graphics(colorBright).drawLine(x + w / 2, y + h, x, y + h / 2);
        graphics(colorBright).drawLine(x, y + h / 2, x + w / 2, y);
        graphics(colorBright).drawLine(x - 1, y + h / 2, x + w / 2, y - 1);
    }

    /**
     * Uses the same clipping as fillRect, then draws two nested raised 3D rectangles, the inner
     * one inset by one pixel on each side, for a thicker bevel.
     */
    public void fill3DRect(double xf, double yf, double wf, double hf, Color color) {
        int x = (int) Math.round(fdenormX(xf));
        int y = (int) Math.round(fdenormY(yf));
        int w = (int) Math.round(_xscale * wf);
        int h = (int) Math.round(_yscale * hf);
        if (y > BIGGEST_Y_COORD)
            return; // completely out of range, draw nothing
        else if (y < 0) {
            // top above the top boundary; clip it to 0
            h += y;
            y = 0;
        }
        // draw at least 1 pixel
        if (w < 1)
            w = 1;
        if (h < 1)
            h = 1;
        graphics(color).fill3DRect(x, y, w, h, true);
        graphics(color).fill3DRect(x + 1, y + 1, w - 2, h - 2, true);
    }

    /**
     * Applies no clipping and no minimum size, so a scaled width or height of 0 draws nothing.
     */
    public void fillOval(double xf, double yf, double wf, double hf, Color color) {
        int x = denormX(xf);
        int y = denormY(yf);
        int w = (int) Math.round(_xscale * wf);
        int h = (int) Math.round(_yscale * hf);
        graphics(color).fillOval(x, y, w, h);
    }

    /**
     * Clips as drawRect does, but tiny boxes are drawn as one pixel instead of being skipped.
     */
    public void fillRect(double xf, double yf, double wf, double hf, Color color) {
        int x = (int) Math.round(fdenormX(xf));
        int y = (int) Math.round(fdenormY(yf));
        int w = (int) Math.round(_xscale * wf);
        int h = (int) Math.round(_yscale * hf);
        if (y > BIGGEST_Y_COORD)
            return; // completely out of range, draw nothing
        else if (y < 0) {
            // top above the top boundary; clip it to 0
            h += y;
            y = 0;
        }
        // draw at least 1 pixel
        if (w < 1)
            w = 1;
        if (h < 1)
            h = 1;
        graphics(color).fillRect(x, y, w, h);
    }

    public void fillSquare(double xf, double yf, double sizef, Color color) {
        int x = denormX(xf);
        int y = denormY(yf);
        int size = (int) Math.round(sizef * _xscale);
        if (size < 1)
            size = 1;
        graphics(color).fillRect(x, y, size, size);
    }

    public void fillTriangle(double xf, double yf, double wf, double hf, byte direction, Color color) {
        drawOrFillTriangle(xf, yf, wf, hf, direction, color, true);
    }

    /** Gets the height of a bookmark, scaled for the current zoom factor */
    public double getBookmarkHeight() {
        // Divides the bookmark's pixel height (padding, font size, descent) by yscale so callers
        // can reserve room in world units: font 12, descent 3 and yscale 2 give 29/2 = 14.5.
        return (double) (14 + getFont().getSize() + getFontMetrics().getMaxDescent()) / yscale();
    }

    /**
     * Null until updateFont has run, which graphics() triggers on first use.
     */
    public Font getFont() {
        return _font;
    }

    public FontMetrics getFontMetrics() {
        return _fontMetrics;
    }

    /**
     * The buffer is sized to the visible area, not the whole preferred size, so content is drawn
     * relative to the scroll origin.
     */
    private Image getImage() {
        if (_image == null) {
            Dimension s = getVisible();
            _image = createImage(s.width, s.height);
        }
        return _image;
    }

    public Point getOrigin() {
        return _origin.toPoint();
    }

    /**
     * World area times the current scales, rounded to pixels, so zooming changes the scrollable
     * size.
     */
    public Dimension getPreferredSize() {
        int normWidth = (int) Math.round(_prefWidth * xscale());
        int normHeight = (int) Math.round(_prefHeight * yscale());
        return new Dimension(normWidth, normHeight);
    }

    public float getCurrentSaturation() {
        return _saturationFraction;
    }

    /**
     * Viewport size when inside a scroller, otherwise the component's own size; paging, fitting
     * and visibility tests all use it.
     */
    protected Dimension getVisible() {
        return _scroller == null ? getSize() : _scroller.getViewportSize();
    }

    /**
     * Obtains the context lazily from the offscreen image or the component, repeating until one is
     * returned. It then applies the font so text drawn through the context uses the current size.
     */
    protected Graphics graphics() {
        if (_graphics == null) {
            do {
                _graphics = doubleBuffering() ? getImage().getGraphics() : getGraphics();
            } while (_graphics == null);
            updateFont();
        }
        return _graphics;
    }

    /**
     * Fades toward white: each channel becomes 255 - (255 - c) * fraction, truncated. With
     * fraction 0.5, black becomes 127 in every channel, while white stays 255.
     */
    private Graphics graphics(Color color) {
        Graphics g = graphics();
        if (_saturationFraction < 1.0) {
            color = new Color((int) (255f - ((255f - (float) color.getRed()) * _saturationFraction)),
                    (int) (255f - ((255f - (float) color.getGreen()) * _saturationFraction)),
                    (int) (255f - ((255f - (float) color.getBlue()) * _saturationFraction)));
        }
        g.setColor(color);
        return g;
    }

    public double height() {
        return _prefHeight;
    }

    /**
     * At scale 1 this only scrolls to the top-left. Otherwise it resets both scales and the origin
     * and refreshes through updateScrollbars, without adding a history entry.
     */
    public void home() {
        if (xscale() == 1.0 && yscale() == 1.0) {
            scrollTo(0, 0);
        } else {
            xscale(1.0);
            yscale(1.0);
            _origin.setLocation(0.0, 0.0);
            updateScrollbars();
        }
    }

    /**
     * Sets the unit increments and listens to both adjustables so scrollbar moves reach
     * adjustmentValueChanged.
     */
    protected void initScroller(JCanvasScroller scroller) {
        _scroller = scroller;
        Adjustable hAdj = _scroller.getHAdjustable();
        Adjustable vAdj = _scroller.getVAdjustable();
        hAdj.setUnitIncrement(HSPC);
        vAdj.setUnitIncrement(VSPC);
        hAdj.addAdjustmentListener(this);
        vAdj.addAdjustmentListener(this);

    }

    /**
     * Dropping the font too makes the next graphics() call reapply a font to the new context.
     */
    protected void invalidateImage() {
        _image = null;
        _graphics = null;
        _font = null;
    }

    /**
     * Up and down scroll by 10% of the visible height. Left and right scroll by 10% of the width,
     * or 90% with Control held, and do nothing when Alt is down. '+' or '=' zooms in; '-' or '_'
     * zooms out.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            _controlDown = true;
        } else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            pageUp();
        } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
            pageDown();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            page(0.0, -.1f);
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            page(0.0, .1f);
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            if (e.isAltDown()) {} else if (_controlDown) {
                page(-.9f, 0.0);
            } else {
                page(-.1f, 0.0);
            }
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            if (e.isAltDown()) {} else if (_controlDown) {
                page(.9f, 0.0);
            } else {
                page(.1f, 0.0);
            }
        } else if (e.getKeyCode() == KeyEvent.VK_ADD || e.getKeyChar() == '=' || e.getKeyChar() == '+') {
            zoomIn();
        } else if (e.getKeyCode() == KeyEvent.VK_SUBTRACT || e.getKeyChar() == '_' || e.getKeyChar() == '-') {
            zoomOut();
        }
    }

    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            _controlDown = false;
        }
    }

    public void keyTyped(KeyEvent e) {}

    public double left() {
        return _left;
    }

    public void left(double l) {
        _left = l;
    }

    /**
     * Inverse of fdenormX: add the scroll offset, divide by the scale, then add _left.
     */
    public double fnormX(double x) {
        return (x + _origin.getX()) / _xscale + _left;
    }

    public double normX(int x) {
        return (x + _origin.getX()) / _xscale + _left;
    }

    public double normY(int y) {
        return (y + _origin.getY()) / _yscale + _top;
    }

    public double fnormY(double y) {
        return (y + _origin.getY()) / _yscale + _top;
    }

    /**
     * Turns fractions of the visible size into pixel offsets for scrollBy; a page step of 0.8
     * keeps part of the previous view on screen.
     */
    public void page(double incPercentX, double incPercentY) {
        Dimension sz = getVisible();
        scrollBy(sz.width * incPercentX, sz.height * incPercentY);
    }

    public void pageDown() {
        page(0.0, .8f);
    }

    public void pageUp() {
        page(0.0, -.8f);
    }

    /**
     * With double buffering and an unchanged size, this only copies the existing image. A resize
     * drops the image so it is recreated at the new size and redrawn. The size is stored
     * afterwards for the next comparison.
     */
    public void paint(Graphics g) {
        if (doubleBuffering()) {
            if (sizeChanged()) {
                invalidateImage();
                redraw();
            } else {
                refresh();
            }
        } else {
            redraw();
        }
        _prevSize = getSize();
    }

    /**
     * Content is painted by the handler of the delivered JCanvasRedrawEvent rather than here.
     */
    public void redraw() {
        new JCanvasRedrawEvent(this).deliver();
    }

    /**
     * Copies the offscreen image to the screen at 0,0; does nothing without double buffering or
     * while the component has no Graphics.
     */
    protected void refresh() {
        if (doubleBuffering()) {
            Graphics g = getGraphics();
            if (g != null) {
                g.drawImage(getImage(), 0, 0, this);
            }
        }
    }

    public double right() {
        return _left + width();
    }

    public boolean scalingFonts() {
        return _scalingFonts;
    }

    /**
     * Dropping the cached context makes the next graphics() call run updateFont with the new
     * setting.
     */
    public void scalingFonts(boolean v) {
        _scalingFonts = v;
        _graphics = null;
    }

    public void scrollBy(double incx, double incy) {
        scrollTo(_origin.getX() + incx, _origin.getY() + incy);
    }

    /**
     * The int form truncates the sum before scrolling.
     */
    public void scrollBy(int incx, int incy) {
        scrollTo((int) (_origin.getX() + incx), (int) (_origin.getY() + incy));
    }

    /**
     * The scroller may alter p in place; without a scroller, p is left as given.
     */
    protected void scrollLimit(Point p) {
        if (_scroller != null) {
            _scroller.scrollLimit(p);
        }
    }

    /**
     * The scroller may adjust the target; when it did not, the fractional position is kept. The
     * origin moves, the scrollbars follow and a redraw happens only on a change, but a history
     * entry is added on every call.
     */
    public void scrollTo(double x, double y) {
        Point p = new Point((int) x, (int) y);
        scrollLimit(p);
        if (p.x != (int) x) {
            x = p.x;
        }
        if (p.y != (int) y) {
            y = p.y;
        }
        if (x != _origin.getX() || y != _origin.getY()) {
            _origin.setLocation(x, y);
            setScrollPosition(p.x, p.y);
            redraw();
        }
        _zoomHistory.addZoomConfig(_origin, _xscale, _yscale);
    }

    /**
     * Integer variant with the same limiting, update and history behaviour.
     */
    public void scrollTo(int x, int y) {
        Point p = new Point(x, y);
        scrollLimit(p);
        if (p.x != _origin.getX() || p.y != _origin.getY()) {
            _origin.setLocation(p.x, p.y);
            setScrollPosition(p.x, p.y);
            redraw();
        }
        _zoomHistory.addZoomConfig(_origin, _xscale, _yscale);
    }

    /**
     * Returns the graphics for drawing currently selected regions.
     * Can also be used for doing a fillRect() in XOR mode.
     */
    private Graphics selectionXorGraphics() {
        if (_selectionXorGraphics == null) {
            _selectionXorGraphics = getGraphics().create();
            _selectionXorGraphics.setColor(Color.black);
            // In XOR mode, pixels of the current colour (black) change to blue and blue pixels
            // change to black.
            _selectionXorGraphics.setXORMode(Color.blue);
        }
        return _selectionXorGraphics;
    }

    /**
     * Sets the world extent, then lets the scroller or a redraw pick up the new size.
     */
    public void setArea(double width, double height) {
        _prefWidth = width;
        _prefHeight = height;
        updateScrollbars();
    }

    /**
     * Takes effect on the next colour set through graphics(Color); no redraw is requested here.
     */
    public void setSaturation(float saturationParameter) {
        _saturationFraction = saturationParameter;
    }

    /**
     * Resets only the origin; this call updates neither the scrollbars nor the display.
     */
    public void resetOrigin() {
        _origin.setLocation(0.0, 0.0);
    }

    protected void setScrollPosition(int x, int y) {
        if (_scroller != null) {
            _scroller.setScrollPosition(x, y);
        }
    }

    public void setZoomLimits(double xlimit, double ylimit) {
        _xscaleMax = xlimit;
        _yscaleMax = ylimit;
    }

    /**
     * Compares with the size stored at the end of the last paint.
     */
    protected boolean sizeChanged() {
        Dimension sz = getSize();
        return sz.width != _prevSize.width || sz.height != _prevSize.height;
    }

    /**
     * Replaces the origin object with the one from the history and assigns the scales directly, so
     * the caps in xscale(double)/yscale(double) and updateFont are not run here; the scrollbars
     * then resync.
     */
    public void toggleZoom() {
        ZoomConfig zc = _zoomHistory.toggleZoom();
        _origin = zc.getOrigin();
        _xscale = zc.getXScale();
        _yscale = zc.getYScale();
        updateScrollbars();
    }

    public double top() {
        return _top;
    }

    public void top(double t) {
        _top = t;
    }

    protected void updateFont() {
        // Not displayable yet: graphics() would wait for it; the font is set when it is.
        if (_graphics == null && !isDisplayable()) {
            return;
        }
        // Scaled fonts follow yscale: the small font size times yscale, rounded and clamped to
        // MIN_FONT_SIZE..72. With size 12, yscale 0.25 gives 3, raised to the minimum, and yscale
        // 8 gives 96, cut to 72. A new Font is built only when the size changes.
        if (_scalingFonts) {
            int fsize = (int) Math.min(Math.max(Math.round((double)
                    Torrerio.getSmallFontSize() * _yscale), MIN_FONT_SIZE), MAX_FONT_SIZE);
            if (_font == null || _font.getSize() != fsize) {
                _font = new Font("sansserif", Font.PLAIN, fsize);
                graphics().setFont(_font);
            }
        } else {
            _font = Torrerio.getSmallFont();
            graphics().setFont(_font);
        }
        // Metrics are refreshed for whichever font was chosen, so string widths match what is
        // drawn.
        _fontMetrics = super.getFontMetrics(_font);
    }

    /**
     * Without a scroller a redraw is requested directly; with one, the scroller's updateScrollbars
     * handles the change.
     */
    protected void updateScrollbars() {
        if (_scroller == null) {
            redraw();
        } else {
            _scroller.updateScrollbars();
        }
    }

    /**
     * Tests whether the box's screen rectangle overlaps the visible area, counting touching edges:
     * a box ending exactly at screen x 0 still counts as visible.
     */
    public boolean visible(double x, double y, double width, double height) {
        double canvasX = fdenormX(x);
        double canvasY = fdenormY(y);
        long canvasWidth = Math.round(xscale() * width);
        long canvasHeight = Math.round(yscale() * height);
        Dimension d = getVisible();
        return canvasX <= d.width && canvasX + canvasWidth >= 0 && canvasY <= d.height && canvasY + canvasHeight >= 0;
    }

    /**
     * World coordinates of the visible area's edges, found by converting pixel 0 and the viewport
     * size back through normX/normY.
     */
    public double visibleBottom() {
        return normY(getVisible().height);
    }

    /**
     * Visible extent in world units.
     */
    public double visibleHeight() {
        return getVisible().height / yscale();
    }

    public double visibleLeft() {
        return normX(0);
    }

    public double visibleRight() {
        return normX(getVisible().width);
    }

    public double visibleTop() {
        return normY(0);
    }

    public double visibleWidth() {
        return getVisible().width / xscale();
    }

    public double width() {
        return _prefWidth;
    }

    private Graphics xorGraphics() {
        if (_xor == null) {
            _xor = getGraphics().create();
            _xor.setColor(Color.black);
            _xor.setXORMode(Color.red);
        }
        return _xor;
    }

    public double xscale() {
        return _xscale;
    }

    /**
     * Caps the value at the maximum but sets no lower bound, and refreshes the font because scaled
     * fonts depend on the scale.
     */
    protected void xscale(double v) {
        _xscale = Math.min(v, _xscaleMax);
        updateFont();
    }

    public double yscale() {
        return _yscale;
    }

    protected void yscale(double v) {
        _yscale = Math.min(v, _yscaleMax);
        updateFont();
    }

    /**
     * Zooms about the viewport centre, so the centre pixel shows the same world point before and
     * after.
     */
    public void zoom(double xScaleFactor, double yScaleFactor) {
        Dimension d = getVisible();
        denormZoom(xScaleFactor, yScaleFactor, d.width / 2.0, d.height / 2.0);
    }

    /**
     * Zoom, using point (x, y) as the origin (location that remains fixed).
     * Roughly, the arguments specify the new zoom state:
     * _origin.(x, y) -> _origin.(x, y) * xScaleFactor
     * _xscale -> xscale() * xscaleFactor
     * _yscale -> yscale() * yscaleFactor
     */
    public void zoom(double xScaleFactor, double yScaleFactor, double x, double y) {
        // Converts the world point to screen pixels, which is the space denormZoom expects for its
        // fixed point.
        double cx = fdenormX(x);
        double cy = fdenormY(y);
        denormZoom(xScaleFactor, yScaleFactor, cx, cy);
    }

    /**
     * Restores the previous history entry the same way toggleZoom does.
     */
    public void zoomBack() {
        ZoomConfig zc = _zoomHistory.backZoom();
        _origin = zc.getOrigin();
        _xscale = zc.getXScale();
        _yscale = zc.getYScale();
        updateScrollbars();
    }

    public void zoomForward() {
        // Restores the next history entry the same way toggleZoom does.
        ZoomConfig zc = _zoomHistory.forwardZoom();
        _origin = zc.getOrigin();
        _xscale = zc.getXScale();
        _yscale = zc.getYScale();
        updateScrollbars();
    }

    /**
     * Same effect as the '+' key or the ZOOM_IN action.
     */
    public void zoomIn() {
        zoom(MAG_STEP, MAG_STEP);
    }

    /**
     * Synchronize canvas scrollbars with respect to current origin and zoom state:
     * _origin.x -> (_origin.x + xOrigin) * xScaleFactor - xOrigin
     * _origin.y -> (_origin.y + yOrigin) * yScaleFactor - yOrigin
     * update scrollbars.
     */
    protected void zoomJCanvasScroller(double xScaleFactor, double yScaleFactor, double xOrigin, double yOrigin) {
        // Keeps screen point (xOrigin, yOrigin) fixed, since its position in scaled space, origin
        // plus xOrigin, grows by the factor. Example: origin 100, xOrigin 200 and factor 2 give
        // 400, and screen 200 then still shows the same world point.
        _origin.setX((_origin.getX() + xOrigin) * xScaleFactor - xOrigin);
        _origin.setY((_origin.getY() + yOrigin) * yScaleFactor - yOrigin);
        updateScrollbars();
    }

    public void zoomOut() {
        zoom(1.0 / MAG_STEP, 1.0 / MAG_STEP);
    }

    /**
     * Magnification is the viewport size over the rectangle's current screen size: a 50-unit width
     * at scale 2 in a 400-pixel viewport gives 4. The fixed point is the rectangle centre's screen
     * x pushed away from the viewport centre by its offset divided by that factor: a centre at 300
     * gives 300 + 100/4 = 325. denormZoom may reduce the factor to respect the limits.
     */
    public void zoomRect(double x, double y, double width, double height) {
        Dimension d = getVisible();
        double scaledWidth = width * xscale();
        double scaledHeight = height * yscale();
        double xmag = d.width / scaledWidth;
        double ymag = d.height / scaledHeight;

        double origXAtCenter = fdenormX(x + width / 2.0);
        double origYAtCenter = fdenormY(y + height / 2.0);
        double newXAtCenter = (origXAtCenter + (origXAtCenter - d.width / 2.0) / xmag);
        double newYAtCenter = (origYAtCenter + (origYAtCenter - d.height / 2.0) / ymag);

        denormZoom(xmag, ymag, newXAtCenter, newYAtCenter);
    }

    public void zoomToBookmarkConfiguration() {
        // Null when no bookmark was stored, in which case nothing changes.
        ZoomConfig zc = _zoomHistory.markZoomConfig();
        if (zc != null) {
            _origin = zc.getOrigin();
            _xscale = zc.getXScale();
            _yscale = zc.getYScale();
            updateScrollbars();
        }
    }

    /**
     * Each scale becomes the requested factor, or the fit ratio (visible pixels over world extent)
     * when that is smaller and the extent exceeds 1. Example: 800 pixels for width 1600 with
     * factor 1 gives 0.5. The origin returns to 0,0 and the result is recorded in the history.
     */
    public void zoomToFill(double xScaleFactor, double yScaleFactor) {
        int visibleWidth = getVisible().width;
        int visibleHeight = getVisible().height;
        if (width() > 1.0 && (visibleWidth / width()) < xScaleFactor) xscale(visibleWidth / width());
        else xscale(xScaleFactor);
        if (height() > 1.0 && (visibleHeight / height()) < yScaleFactor) yscale(visibleHeight / height());
        else yscale(yScaleFactor);
        _origin.setLocation(0.0, 0.0);
        _zoomHistory.addZoomConfig(_origin, _xscale, _yscale);
        updateScrollbars();
    }

    /**
     * Shrinks to fit the visible area but never enlarges past scale 1.
     */
    public void zoomToFit() {
        zoomToFill(1.0, 1.0);
    }
}
