package torrerio.event;

/**
 * Receives property value events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface PropertyValueHandler {
    void handle(PropertyValueEvent e);
    boolean interestedIn(PropertyValueEvent e);
}
