/*
 * Keeps bookmarks in a Hashtable keyed by each bookmark's defining entity, so an entity has at
 * most one bookmark and is looked up directly. Adding or removing a bookmark also ties it to this
 * model or shuts it down, then delivers a BookmarkEvent. Render colors come from a swappable
 * strategy: fixed yellow by default, or derived from the bookmark's invocation by object or by
 * slice.
 */
package torrerio.models;

import java.awt.Color;
import java.util.Hashtable;

import torrerio.event.BookmarkEvent;
import torrerio.tree.Invocation;
import torrerio.ui.Workspace;
import torrerio.views.InvocationColoringStrategy;

/**
 * This is the default bookmarking model.
 */
public class DefaultBookmarkModel extends AbstractBookmarkModel implements MutableBookmarkModel {
	/**
	 * Keyed by getDefiningEntity(); adding a second bookmark for the same entity replaces the
	 * first in the table.
	 */
	final Hashtable _bookmarks;
	BookmarkColoringStrategy _coloringStrategy;

	class ColorByFixed implements BookmarkColoringStrategy {
		Color _color;

		public ColorByFixed(Color color) {
			this._color = color;
		}

		public void setColor(Color color) {
			this._color = color;
		}

		public Color color(Bookmark bookmark) {
			return _color;
		}
	}

	class ColorByObject implements BookmarkColoringStrategy {
		@Override
		public Color color(Bookmark bm) {
			// Only InvocationBookmarks can be colored this way, and the same holds for
			// ColorBySlice; any other Bookmark fails this cast.
			InvocationBookmark ib = (InvocationBookmark) bm;
			final Invocation inv = ib.invocation();
			return InvocationColoringStrategy.colorByObject(inv);
		}
	}

	class ColorBySlice implements BookmarkColoringStrategy {
		final Workspace _workspace;

		public ColorBySlice(Workspace aWorkspace) {
			_workspace = aWorkspace;
		}

		@Override
		public Color color(Bookmark bm) {
			InvocationBookmark ib = (InvocationBookmark) bm;
			final Invocation inv = ib.invocation();
			return InvocationColoringStrategy.colorBySlice(_workspace, inv);
		}
	}

	/**
	 * Defines operations used by the {@link DefaultBookmarkModel} class to tell
	 * which color should be used for rendeing a given bookmark.
	 *
	 */
	interface BookmarkColoringStrategy {
		/**
		 * Returns the {@link Color} for rendering the given bookmark.
		 */
		Color color(Bookmark bm);
	}

	/**
	 * Creates a default bookmark model which will be visible or not according to
	 * the value of the argument.
	 */
	public DefaultBookmarkModel(boolean shouldbevisible) {
		super( shouldbevisible );
		_bookmarks = new Hashtable();
		_coloringStrategy = new ColorByFixed( Color.yellow);
	}

	@Override
	public void addBookmark(Bookmark bm) {
		// Associating before the put and the event means listeners see the bookmark already linked
		// and stored.
		bm.associateWithModel( this );
		_bookmarks.put( bm.getDefiningEntity(), bm );
		new BookmarkEvent( BookmarkEvent.ADD_BOOKMARK, this, bm ).deliver();
	}

	@Override
	public Bookmark getBookmark(Object obj) {
		return (Bookmark) _bookmarks.get( obj );
	}

	@Override
	public Color getColor(Bookmark bm) {
		return _coloringStrategy.color( bm );
	}

	@Override
	public boolean isBookmarked(Object obj) {
		return getBookmark( obj ) != null;
	}

	@Override
	public void removeBookmark(Object obj) {
		// The entity must currently be bookmarked, since getBookmark returns null otherwise.
		Bookmark bm = getBookmark( obj );
		bm.shutdown();
		_bookmarks.remove( obj );
		new BookmarkEvent( BookmarkEvent.REMOVE_BOOKMARK, this, bm ).deliver();
	}

	@Override
	public void setColorByFixed() {
		// A fresh strategy is built each time, so a color given through ColorByFixed.setColor goes
		// back to yellow.
		_coloringStrategy = new ColorByFixed( Color.yellow );
	}

	@Override
	public void setColorByObject() {
		_coloringStrategy = new ColorByObject();
	}

	@Override
	public void setColorBySlice(Workspace ws) {
		_coloringStrategy = new ColorBySlice( ws );
	}

}
