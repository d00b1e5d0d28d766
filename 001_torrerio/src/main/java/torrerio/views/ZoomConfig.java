package torrerio.views;

/**
 * Zoom state: origin plus horizontal and vertical scale. It has no setters.
 */
public class ZoomConfig {
	/*
	 * Zoom configurations are represented by three parameters: the origin of
	 * the view (_origin) and the horizontal and vertical zoom scales
	 */
	private DoublePoint _origin;

	private double _xscale;

	private double _yscale;

	// Constructor
	public ZoomConfig(DoublePoint origin, double xscale, double yscale) {
		// A fresh DoublePoint is stored here and another is returned by getOrigin, so a caller
		// never holds the stored object.
		_origin = new DoublePoint(origin);
		_xscale = xscale;
		_yscale = yscale;
	}

	// Returns the zoom origin
	public DoublePoint getOrigin() {
		return new DoublePoint(_origin);
	}

	// Returns the horizontal zoom scale of this zoom configuration
	public double getXScale() {
		return _xscale;
	}

	// Returns the vertical zoom scale of this zoom configuration
	public double getYScale() {
		return _yscale;
	}
}
