package torrerio.event;

/**
 * Receives user events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface UserHandler {
    void handle(UserEvent e);
    boolean interestedIn(UserEvent e);
}
