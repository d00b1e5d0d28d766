package torrerio.models;

import java.awt.Color;

/**
 * Bookmark that takes its color from the model it is associated with; subclasses supply the
 * defining entity.
 */
public abstract class AbstractBookmark implements Bookmark {
	BookmarkModel _model;

	public AbstractBookmark() {
	}

	public void associateWithModel(BookmarkModel model) {
		_model = model;
	}

	/**
	 * Asks the associated model, so the color follows its coloring strategy.
	 */
	public Color getColor() {
		return _model.getColor(this);
	}

	/**
	 * No text by default; the flag is drawn without a label.
	 */
	public String getLabel() {
		return "";
	}

	/**
	 * Drops the association with the model.
	 */
	public void shutdown() {
		_model = null;
	}
}
