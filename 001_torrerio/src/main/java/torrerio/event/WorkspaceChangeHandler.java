package torrerio.event;

/**
 * Receives workspace change events; handle is called only after interestedIn
 * accepted the same event.
 */
public interface WorkspaceChangeHandler {
    void handle(WorkspaceChangeEvent e);
    boolean interestedIn(WorkspaceChangeEvent e);
}
