package torrerio.event;

/**
 * Receives update events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface UpdateHandler {
    void handle(UpdateEvent e);
    boolean interestedIn(UpdateEvent e);
}
