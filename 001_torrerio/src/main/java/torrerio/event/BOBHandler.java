package torrerio.event;

/**
 * Receives begin-of-burst events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface BOBHandler {
    void handle(BOBEvent e);
    boolean interestedIn(BOBEvent e);
}
