package torrerio.models;

/**
 * General-purpose {@link BookmarkModel}; subclasses can/should override methods
 * they wish to extend.
 */
public abstract class AbstractBookmarkModel implements BookmarkModel {
	/**
	 * Only stored here. Nothing in this class reacts when visibility changes, and resetState does
	 * nothing unless a subclass overrides it.
	 */
	boolean _isVisible;

	/**
	 * Creates a {@link BookmarkModel} initially visible if the specied parameter
	 * is true
	 */
	public AbstractBookmarkModel(boolean shouldbevisible) {
		_isVisible = shouldbevisible;
	}

	/**
	 * Tells whether this model should be visible when rendered.
	 */
	public boolean isVisible() {
		return _isVisible;
	}

	/**
	 * For subclass use.
	 *
	 * @see torrerio.models.BookmarkModel#resetState()
	 */
	public void resetState() {
	}

	/**
	 * Sets whether this model should be visible when rendered.
	 */
	public void setVisible(boolean shouldbevisible) {
		_isVisible = shouldbevisible;
	}
}
