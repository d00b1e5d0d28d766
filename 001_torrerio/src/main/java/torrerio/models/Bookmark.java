package torrerio.models;

import java.awt.Color;

/**
 * A mark on some entity, drawn with the label and color given by the model it belongs to.
 */
public interface Bookmark {
	/**
	 * Records the model that holds this bookmark; its colors come from that model.
	 */
	void associateWithModel(BookmarkModel model);

	Color getColor();

	String getLabel();

	/**
	 * Returns the entity this bookmark marks; models key their bookmarks by it.
	 */
	Object getDefiningEntity();

	/**
	 * Called when the bookmark is removed from its model.
	 */
	void shutdown();
}
