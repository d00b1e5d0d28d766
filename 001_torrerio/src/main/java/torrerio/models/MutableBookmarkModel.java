package torrerio.models;

import torrerio.ui.Workspace;

/**
 * A {@link BookmarkModel} whose bookmarks and coloring can be changed.
 */
public interface MutableBookmarkModel extends BookmarkModel {
	void addBookmark(Bookmark bm);

	void removeBookmark(Object obj);

	void setColorByFixed();

	void setColorByObject();

	void setColorBySlice(Workspace ws);
}
