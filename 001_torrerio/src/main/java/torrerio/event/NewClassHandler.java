package torrerio.event;

/**
 * Receives new class events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface NewClassHandler {
    void handle(NewClassEvent e);
    boolean interestedIn(NewClassEvent e);
}
