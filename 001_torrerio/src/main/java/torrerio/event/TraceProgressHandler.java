package torrerio.event;

/**
 * Receives trace progress events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface TraceProgressHandler {
    void handle(TraceProgressEvent e);
    boolean interestedIn(TraceProgressEvent e);
}
