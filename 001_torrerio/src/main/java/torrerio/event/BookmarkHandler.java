package torrerio.event;

/**
 * Receives bookmark events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface BookmarkHandler {
    void handle(BookmarkEvent e);
    boolean interestedIn(BookmarkEvent e);
}
