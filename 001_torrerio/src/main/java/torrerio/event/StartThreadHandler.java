package torrerio.event;

/**
 * Receives thread start events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface StartThreadHandler {
    void handle(StartThreadEvent e);
    boolean interestedIn(StartThreadEvent e);
}
