package torrerio.views;

/**
 * Thrown by ZoomHistory when asked for a zoom configuration it does not hold. Unchecked, since
 * backZoom and toggleZoom declare nothing.
 */
public class InconsistentZoomException extends RuntimeException {

	public InconsistentZoomException(String s) { super(s); }

}
