package torrerio.event;

/**
 * Receives garbage collection events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface GcHandler {
    void handle(GcEvent e);
    boolean interestedIn(GcEvent e);
}
