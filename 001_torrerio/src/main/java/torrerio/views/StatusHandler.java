package torrerio.views;

/**
 * Receives status events; handle is called only after interestedIn
 * accepted the same event.
 * @see StatusEvent
 */
public interface StatusHandler {
    void handle(StatusEvent e);
    boolean interestedIn(StatusEvent e);
}
