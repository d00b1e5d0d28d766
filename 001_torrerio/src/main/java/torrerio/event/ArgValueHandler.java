package torrerio.event;

/**
 * Receives argument value events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface ArgValueHandler {
    void handle(ArgValueEvent e);
    boolean interestedIn(ArgValueEvent e);
}
