package torrerio.event;

/**
 * Receives live value configuration events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface LiveValueConfigurationHandler {
    void handle(LiveValueConfigurationEvent e);
    boolean interestedIn(LiveValueConfigurationEvent e);
}
