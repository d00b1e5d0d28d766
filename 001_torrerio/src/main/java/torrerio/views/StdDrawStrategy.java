/*
 * Base for drawing strategies that turns mouse and key input on an attached JCanvas into zooming,
 * drag-scrolling and selection, and tracks when a redraw is needed. Attaching a canvas through
 * jcanvas(JCanvas) registers the strategy as that canvas's key, mouse and motion listener and for
 * redraw events, and detaching undoes this. A plain drag draws an XOR rubber-band rectangle in
 * normalized canvas coordinates, and release zooms to it or, with Shift, reports it to selected().
 * Holding Control during a drag switches to scrolling by pixel deltas with a move cursor.
 * Subclasses supply the area (left, top, width, height), status, title and the selected() hooks.
 */
package torrerio.views;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import torrerio.main.Torrerio;
import torrerio.ui.Workspace;

/** 
 * Standard behavior for a drawing strategy.
 */
public abstract class StdDrawStrategy implements ActionListener, DrawStrategy, KeyListener, MouseListener, MouseMotionListener {

	/**
	 * True only between a non-Control press and its release or a switch to drag-scrolling, while a
	 * zoom rectangle is on screen.
	 */
	protected boolean _mousePressed= false;
	/**
	 * Anchor corner of the zoom rectangle, in normalized canvas coordinates.
	 */
	protected double _origx, _origy;
	/**
	 * Moving corner of the zoom rectangle in normalized coordinates; while drag-scrolling it holds
	 * the last raw pixel position of the mouse instead.
	 */
	protected double _lastx, _lasty;

	protected boolean _controlDown= false;
	protected boolean _dragScrolling= false;

	protected static final Cursor WAIT= new Cursor(Cursor.WAIT_CURSOR);
	protected static final Cursor MOVE= new Cursor(Cursor.MOVE_CURSOR);

	private JCanvas _canvas;
	/**
	 * Cursors saved by beginCursorFeedback, most recent at index 0, restored one per
	 * endCursorFeedback.
	 */
	private Vector _pendingCursors=  new Vector();

	/**
	 * Starts true so the first dirty check reports that a redraw is needed.
	 */
	private boolean _dirty= true;
	
	protected final Workspace _workspace;
	private boolean _nonpropzoom= false;	// false indicates prop zoom (aspect constrain); true means relax the constraint

	public StdDrawStrategy(Workspace workspace) {
		super();
		_workspace= workspace;
	}
	
	//
	// Utility methods for subclasses.
	//

	protected void addMenuItem(Menu menu, MenuItem mi) {
		mi.addActionListener(this);
		menu.add(mi);
	}

	/**
	 * Null components are ignored, so an unattached strategy can call this safely.
	 */
	protected void beginCursorFeedback(Cursor c, Component comp) {
		if (comp != null) {
			//	To simplify usage, we allow cursors to stack, so that modes
			//	showing the cursor may stop at different times.
			//	Only when the stack is empty will the prior cursor be restored.
			_pendingCursors.insertElementAt(comp.getCursor(), 0);
			comp.setCursor(c);
		}
	}

	public void bgRedraw() {		// implements DrawStrategy
	}

	/**
	 * Moves the free corner so that the rectangle matches the canvas shape, keeping the sign of
	 * each side so the corner stays on the side it was dragged to. Example: canvas 400x200 gives
	 * canvasRatio 2; with equal x and y scales prop is 1, and w=10, h=10 gives |w/h|=1 < 2, so w
	 * becomes 10*2=20 and _lastx ends 20 units from _origx.
	 */
	protected void constrainAspect() {
		Dimension canvasSize= _canvas.getSize();
		double w= _origx - _lastx, h= _origy - _lasty;
		double prop= _canvas.xscale() / _canvas.yscale();
		double canvasRatio= (double)canvasSize.width/canvasSize.height;
		if (Math.abs(w / h) < canvasRatio / prop) {
			double mult= (canvasRatio / prop);
			w= (w < 0 ? -Math.abs(h) * mult : Math.abs(h) * mult);
		} else {
			double mult= (prop / canvasRatio);
			h= (h < 0 ? -Math.abs(w) * mult : Math.abs(w) * mult);
		}
		_lastx= _origx - w;
		_lasty= _origy - h;
	}

	/**
	 * Scales each side by the canvas scale and needs more than 6 in either direction; e.g. a width
	 * of 0.05 with xscale 100 gives 5, so a short drag is not taken as a zoom.
	 */
	protected boolean dragZoomed() {
		return Math.abs(_lastx - _origx) * _canvas.xscale() > 6
			|| Math.abs(_lasty - _origy) * _canvas.yscale() > 6;
	}

	/**
	 * Drawn in XOR mode, so calling it again with the same corners erases the rectangle; callers
	 * draw once to erase and once to show the new one.
	 */
	protected void drawZoomRect(boolean shiftDown) {
		_canvas.drawRectXor(
			Math.min(_origx, _lastx), Math.min(_origy, _lasty),
			Math.abs(_origx - _lastx), Math.abs(_origy - _lasty),
			shiftDown);
	}

	/**
	 * Restores the most recently saved cursor; extra calls with an empty stack do nothing.
	 */
	protected void endCursorFeedback(Component comp) {
		if (comp != null && !_pendingCursors.isEmpty()) {
			comp.setCursor((Cursor)_pendingCursors.elementAt(0));
			_pendingCursors.removeElementAt(0);
		}	
	}
	
	/**
	 * Returns null when the component is not found, after printing the name to standard error.
	 */
	protected Object findModel(String name) {
		Object model= Torrerio.getComponent(name);
		if (model == null)
			System.err.println(getClass().getName() + " couldn't find " + name);
		return model;
	}

	//
	// DrawStrategy implementation
	//

	public boolean interestedIn(JCanvasRedrawEvent evt) {
		return jcanvas() == evt.jcanvas();
	}

	public synchronized boolean isDirty() {
		return _dirty;
	}

	/**
	 * Reads and clears the flag in one synchronized step, so a setDirty() from another thread is
	 * never lost between the two.
	 */
	public synchronized boolean isDirtyAndReset() {
		boolean result= _dirty;
		_dirty= false;
		return result;
	}

	public boolean isNonPropZoom() {
		return _nonpropzoom;
	}

	public JCanvas jcanvas() {
		return _canvas;
	}

	Object _redrawMonitor= new Object();

	/**
	 * Register for redraw events only when going from no canvas to one, and unregister only when
	 * going to none, so swapping canvases keeps one registration; listeners always move to the new
	 * canvas and its area is reset from left(), top(), width() and height().
	 */
	public void jcanvas(JCanvas jcanvas) {
		synchronized (_redrawMonitor) {		
			if (jcanvas != _canvas) {				
				if (_canvas == null) {
					JCanvasRedrawEvent.register(this);
				} else {
					_canvas.removeKeyListener(this);
					_canvas.removeMouseListener(this);
					_canvas.removeMouseMotionListener(this);
				}			
	
				_canvas= jcanvas;				
				if (_canvas == null) {
					JCanvasRedrawEvent.unregister(this);
				} else {
					_canvas.addKeyListener(this);
					_canvas.addMouseListener(this);
					_canvas.addMouseMotionListener(this);
					resetArea();
				}
			}
		}
	}

	// KeyListener implementation

	public void keyPressed(KeyEvent evt){
		// Only the Home key reaches canvas.home(); Control and every other key return here.
		if (evt.getKeyCode() == KeyEvent.VK_CONTROL
			|| evt.getKeyCode() != KeyEvent.VK_HOME)
			return;
		JCanvas canvas= jcanvas();
		if (canvas == null)
			return;
		canvas.home();
	}

	public void keyReleased(KeyEvent evt){
		if (evt.getKeyCode() == KeyEvent.VK_CONTROL) {
		}
	}

	public void keyTyped(KeyEvent evt) {
	}

	public double left() {
		return 0;
	}

	// MouseListener implementation

	public void mouseClicked(MouseEvent evt) {
		// Pixel coordinates are converted to normalized ones before selected(); the meta flag is
		// passed as the right-button argument.
		selected(_canvas.normX(evt.getX()), _canvas.normY(evt.getY()),
			evt.isShiftDown(), evt.isControlDown(), evt.isMetaDown());
	}

	public void mouseDragged(MouseEvent evt) {
		_controlDown= evt.isControlDown();
		// Pressing Control mid-drag erases any zoom rectangle, cancels the zoom, shows the move
		// cursor and starts scrolling from the current pixel position.
		if (_controlDown && !_dragScrolling) {
			if (_mousePressed)
				drawZoomRect(evt.isShiftDown());
			_mousePressed= false;
			beginCursorFeedback(MOVE, _canvas);
			_lastx= evt.getX();
			_lasty= evt.getY();
			_dragScrolling= true;
		}
		JCanvas canvas= _canvas;
		if (canvas == null)
			return;
		double nx=  _canvas.normX(evt.getX());
		double ny=  _canvas.normY(evt.getY());
		if (_dragScrolling) {
			// Deltas are in pixels since the previous drag event; the canvas scrolls by their
			// negation.
			int lastX= (int)_lastx, lastY= (int)_lasty;
			int x= (int)(_lastx= evt.getX())-lastX;
			int y= (int)(_lasty= evt.getY())-lastY;
			_canvas.scrollBy(-x, -y);
		} else {	// normal zoom rectangle
			boolean shiftDown= evt.isShiftDown();
			// erase last AS IS:
			drawZoomRect(shiftDown);
			// compute new:
			_lastx= nx;
			_lasty= ny;
			// Shift or non-proportional zoom leaves the rectangle free-form; otherwise it is
			// reshaped to the canvas aspect.
			if (!_nonpropzoom && !shiftDown) {
				constrainAspect();
			}
			// draw new:
			drawZoomRect(shiftDown);
		}
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mouseMoved(MouseEvent evt) {
		moved(_canvas.normX(evt.getX()), _canvas.normY(evt.getY()));
	}
	
	public void mousePressed(MouseEvent evt) {
		_controlDown= evt.isControlDown();
		// A second press during a drag or scroll is ignored; a Control press records no anchor,
		// since scrolling starts on the drag.
		if (_dragScrolling || _mousePressed)
			return;
		if (!_controlDown) {
			_mousePressed= true;
			_origx= _lastx= _canvas.normX(evt.getX());
			_origy= _lasty= _canvas.normY(evt.getY());
		}
	}

	public void mouseReleased(MouseEvent evt) {
		_controlDown= evt.isControlDown();
		// Ending a scroll restores the cursor pushed when scrolling began and skips any zoom.
		if (_dragScrolling) {
			endCursorFeedback(_canvas);
			_dragScrolling= false;
			return;
		}
		if (!_mousePressed)
			return;
		_mousePressed= false;
		// Erase the rectangle before acting on it; a release too close to the press then does
		// nothing more.
		drawZoomRect(evt.isShiftDown());
		_lastx= _canvas.normX(evt.getX());
		_lasty= _canvas.normY(evt.getY());
		if (!dragZoomed())
			return;
		if (!_nonpropzoom && !evt.isShiftDown()) {
			constrainAspect();
		}
		double ax0= Math.min(_origx, _lastx);
		double ay0= Math.min(_origy, _lasty);
		double aw= Math.abs(_origx - _lastx);
		double ah= Math.abs(_origy - _lasty);
		// Shift reports the area to selected() instead of zooming; both paths then give the canvas
		// keyboard focus.
		if (evt.isShiftDown()) {
			selected(ax0, ay0, aw, ah, evt.isShiftDown(), evt.isControlDown(), evt.isMetaDown());
			requestFocus();
		} else {
			_canvas.zoomRect(ax0, ay0, aw, ah);
			requestFocus();
		}
	}

	public void refresh() {
		JCanvas jcanvas= jcanvas();
		if (jcanvas != null)
			jcanvas.refresh();
	}
	
	protected void requestFocus() {
		if (_canvas != null)
			_canvas.requestFocus();
	}

	public void resetArea() {
		JCanvas jcanvas= jcanvas();
		// Without a canvas there is nothing to size.
		if (jcanvas==null) return;
		jcanvas.left(left());
		jcanvas.top(top());
		jcanvas.setArea(width(), height());
	}

	/**
	 * Default no-op hooks for a click at a point and a dragged area; subclasses override to react.
	 */
	public void selected(double x, double y, boolean shift, boolean ctrl, boolean right) {
	}

	public void selected(double x, double y, double w, double h, boolean shift, boolean ctrl, boolean right) {
	}

	public synchronized void setDirty() {
		_dirty= true;
	}

	public void setNonPropZoom(boolean tf) {
		_nonpropzoom= tf;
	}
	
	public String status() {
		return "";
	}

	public String title() {
		return "";
	}
	
	public double top() {
		return 0;
	}

	public Workspace workspace() {
		return _workspace;
	}

}
