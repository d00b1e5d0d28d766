package torrerio.event;

/**
 * Receives end-of-burst events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface EOBHandler {
    void handle(EOBEvent e);
    boolean interestedIn(EOBEvent e);
}
