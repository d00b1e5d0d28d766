package torrerio.event;

/**
 * Receives thread stop events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface StopThreadHandler {
    void handle(StopThreadEvent e);
    boolean interestedIn(StopThreadEvent e);
}
