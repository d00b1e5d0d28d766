package torrerio.event;

/**
 * Receives filter change events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface FilterChangeHandler {
    void handle(FilterChangeEvent e);
    boolean interestedIn(FilterChangeEvent e);
}
