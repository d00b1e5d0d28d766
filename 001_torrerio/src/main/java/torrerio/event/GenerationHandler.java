package torrerio.event;

/**
 * Receives generation events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface GenerationHandler {
    void handle(GenerationEvent e);
    boolean interestedIn(GenerationEvent e);
}
