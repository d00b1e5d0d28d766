package torrerio.event;

/**
 * Receives field value events taken at method enter; handle is called only after interestedIn
 * accepted the same event.
 */
public interface FieldValueAtEnterHandler {
    void handle(FieldValueAtEnterEvent e);
    boolean interestedIn(FieldValueAtEnterEvent e);
}
