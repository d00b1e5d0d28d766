package torrerio.event;

/**
 * Receives root events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface RootHandler {
    void handle(RootEvent e);
    boolean interestedIn(RootEvent e);
}
