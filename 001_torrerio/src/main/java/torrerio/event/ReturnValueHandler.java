package torrerio.event;

/**
 * Receives return value events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface ReturnValueHandler {
    void handle(ReturnValueEvent e);
    boolean interestedIn(ReturnValueEvent e);
}
