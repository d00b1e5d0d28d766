package torrerio.models;

import java.awt.Color;

/**
 * A set of bookmarks, looked up by the entity they mark, that can be shown or hidden as a whole.
 */
public interface BookmarkModel {
	/**
	 * Returns the bookmark for the given entity, or null if it has none.
	 */
	Bookmark getBookmark(Object obj);

	Color getColor(Bookmark bm);

	boolean isBookmarked(Object obj);

	boolean isVisible();

	void resetState();
}
