package torrerio.event;

/**
 * Receives method leave events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface LeaveHandler {
    void handle(LeaveEvent e);
    boolean interestedIn(LeaveEvent e);
}
