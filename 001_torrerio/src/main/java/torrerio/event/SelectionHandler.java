package torrerio.event;

/**
 * Receives selection events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface SelectionHandler {
    void handle(SelectionEvent e);
    boolean interestedIn(SelectionEvent e);
}
