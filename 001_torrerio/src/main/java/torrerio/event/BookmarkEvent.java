/*
 * Announces a change to a BookmarkModel, tagged with one of four int type codes that the is*Event
 * predicates test. The two-argument constructor leaves the bookmark null, so getBookmark returns
 * null for events built that way. Handlers sit in a static registry created on first register.
 * deliver forwards the event to each handler whose interestedIn accepts it.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.models.Bookmark;
import torrerio.models.BookmarkModel;
import torrerio.util.Registrar;

public class BookmarkEvent implements Event {

    /**
     * The type codes 0 to 3 are compared with ==. The constructors do not check the code, so any
     * other value makes all four predicates false.
     */
    public static final int ADD_BOOKMARK = 0;

    public static final int REMOVE_BOOKMARK = 1;

    public static final int PUBLISH_BOOKMARK_MODEL = 2;

    public static final int SUBSCRIBE_BOOKMARK_MODEL = 3;

    static Vector _registry;

    final Bookmark _bookmark;

    final BookmarkModel _model;

    final int _type;

    /**
     * The type is stored unchecked, and nothing here requires the bookmark to match the model.
     */
    public BookmarkEvent(int type, BookmarkModel model, Bookmark bookmark) {
	_type = type;
	_model = model;
	_bookmark = bookmark;
    }

    public BookmarkEvent(int type, BookmarkModel model) {
	_type = type;
	_model = model;
	_bookmark = null;
    }

    public boolean isAddEvent() {
	return getType() == ADD_BOOKMARK;
    }

    public boolean isRemoveEvent() {
	return getType() == REMOVE_BOOKMARK;
    }

    public boolean isPublishEvent() {
	return getType() == PUBLISH_BOOKMARK_MODEL;
    }

    public boolean isSubscribeEvent() {
	return getType() == SUBSCRIBE_BOOKMARK_MODEL;
    }

    public int getType() {
	return _type;
    }

    public BookmarkModel getModel() {
	return _model;
    }

    public Bookmark getBookmark() {
	return _bookmark;
    }

    public static Object registrant(Class returnType) {
	return Registrar.registrant(returnType, _registry);
    }

    public String toString() {
        return "BookmarkEvent: " + getType();
    }

    public void deliver() {
	deliver(this);
    }

    /**
     * Does nothing until the first register call creates the registry.
     */
    public static void deliver(BookmarkEvent e) {
	if (_registry == null)
	    return;
	for (int i = 0; i < _registry.size(); i++) {
	    BookmarkHandler h = (BookmarkHandler) _registry.elementAt(i);
	    if (h.interestedIn(e))
		h.handle(e);
	}
    }

    public static void register(BookmarkHandler handler) {
	_registry = Registrar.register(handler, _registry);
    }

    public static boolean registered(BookmarkHandler handler) {
	return Registrar.registered(handler, _registry);
    }

    public static void unregister(BookmarkHandler handler) {
	Registrar.unregister(handler, _registry);
    }
}
