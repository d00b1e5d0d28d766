package torrerio.event;

/**
 * Receives field value events taken at method exit; handle is called only after interestedIn
 * accepted the same event.
 */
public interface FieldValueAtExitHandler {
    void handle(FieldValueAtExitEvent e);
    boolean interestedIn(FieldValueAtExitEvent e);
}
