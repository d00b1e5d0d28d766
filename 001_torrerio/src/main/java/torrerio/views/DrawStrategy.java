package torrerio.views;

/**
 * Draws the contents of a JCanvas. A redraw request only marks the strategy dirty; a
 * BgDrawingThread then calls bgRedraw.
 * @see StdDrawStrategy
 */
public interface DrawStrategy {

	/** Draws the picture; called from the background drawing thread. */
	void bgRedraw();

	/** Height of the drawing area, in model units. */
	double height();

	boolean interestedIn(JCanvasRedrawEvent e);

	/** Returns whether a redraw was requested, and clears the request. */
	boolean isDirtyAndReset();

	/** The mouse moved to (x, y), in model units. */
	void moved(double x, double y);

	/** Requests a redraw. */
	void setDirty();

	/** Width of the drawing area, in model units. */
	double width();
}
