package torrerio.event;

/**
 * Receives monitor contention events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface MonitorContentionHandler {
    void handle(MonitorContentionEvent e);
    boolean interestedIn(MonitorContentionEvent e);
}
