package torrerio.views;

import java.util.Stack;

/**
 * Keeps track of zoom configurations. The utility of the history is to be able
 * to go back and forth between zoom configurations.
 */
public class ZoomHistory {

	// Constants to define the type of last move among zoom configurations
	private static final int kNone = 0;
	private static final int kBack = 1;
	private static final int kForward = 2;

	// List of zoom configurations
	private Stack _zoomList;

	// Index of the current zoom configuration
	private int _zoomIndex;

	// Store which was the type of the last move among zoom configuration
	// (needed by toggleZoom)
	private int _lastMove;

	// Stores the last bookmark (that is last zoom manually set by user)
	private ZoomConfig _bookmark;

	// Constructor
	public ZoomHistory() {
		_zoomList = new Stack();
		// -1 means empty. Otherwise _zoomIndex points into _zoomList.
		_zoomIndex = -1;
		_lastMove = kNone;
		_bookmark = null;
	}

	/**
	 * Creates a new zoom configuration with zoom scales (xScale, yScale) and
	 * origin point "origin", and adds it to the zoom list.
	 */
	public void addZoomConfig(DoublePoint origin, double xscale, double yscale) {
		// Delete any zoom configurations possibly left in the forward history
		// when zooming back
		int rem = _zoomList.size() - (_zoomIndex + 1);
		// Drops entries past the current one. E.g. size 5, index 2 gives rem 2, so after the push
		// size is 4 and index 3.
		for (int i = 0; i < rem; i++)
			_zoomList.pop();
		ZoomConfig config = new ZoomConfig(origin, xscale, yscale);
		_zoomList.push(config);
		_zoomIndex++;
		_lastMove = kForward;
	}

	// Returns the previously applied zoom configuration
	public ZoomConfig backZoom() {
		// Make sure there is previously applied zoom configuration
		if (_zoomIndex < 0)
			throw new InconsistentZoomException(
					"Attempting to back to an unexisting zoom configuration");
		// Store the previously applied zoom configuration
		if (_zoomIndex >= 1)
			_zoomIndex--;
		// At index 0 the index stays put, so going back from the first config returns it again.
		_lastMove = kBack;
		return (ZoomConfig) _zoomList.elementAt(_zoomIndex);
	}

	// Method that deletes the zoom history
	public void deleteZoomHistory() {
		_zoomList.removeAllElements();
		_zoomIndex = -1;
		_lastMove = kNone;
		_bookmark = null;
	}

	// Returns the configuration next to the current one
	public ZoomConfig forwardZoom() {
		// Make sure there is a current zoom configuration
		if (_zoomIndex < 0)
			throw new InconsistentZoomException(
					"Attempting to forward to an unexisting zoom configuration");
		// At the newest entry the index stays put and the same config is returned.
		if (_zoomIndex < (_zoomList.size() - 1))
			_zoomIndex++;
		_lastMove = kForward;
		return (ZoomConfig) _zoomList.elementAt(_zoomIndex);
	}

	// Method that applies and returns the last bookmarked zoom configuration
	public ZoomConfig markZoomConfig() {
		// Re-applying the bookmark pushes it as a new entry and drops any forward history. Returns
		// null if nothing was bookmarked.
		if (_bookmark != null)
			addZoomConfig(_bookmark.getOrigin(), _bookmark.getXScale(),
					_bookmark.getYScale());
		return _bookmark;
	}

	// Records the current configuration by "bookmarking" it
	public void markZoomConfig(DoublePoint origin, double xscale, double yscale) {
		_bookmark = new ZoomConfig(origin, xscale, yscale);
	}

	/**
	 * Toggles back and forth between the current and previously applied zoom.
	 * The list of zoom configurations is not modified.
	 */
	public ZoomConfig toggleZoom() {
		ZoomConfig config = null;
		// After a back move this goes forward and vice versa, so repeated calls alternate between
		// two entries.
		if (_lastMove == kBack)
			config = forwardZoom();
		else if (_lastMove == kForward)
			config = backZoom();
		else if (_lastMove == kNone) {
			// With no prior move, only the current config is returned, and only if one exists.
			if (_zoomIndex < 0) {
				throw new InconsistentZoomException("Toggling to an unexisting zoom configuration");
			}
			config = (ZoomConfig) _zoomList.elementAt(_zoomIndex);
		}
		return config;
	}
}
