package torrerio.event;

/**
 * Receives new object events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface NewObjectHandler {
    void handle(NewObjectEvent e);
    boolean interestedIn(NewObjectEvent e);
}
