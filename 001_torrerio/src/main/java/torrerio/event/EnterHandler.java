package torrerio.event;

/**
 * Receives method enter events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface EnterHandler {
    void handle(EnterEvent e);
    boolean interestedIn(EnterEvent e);
}
