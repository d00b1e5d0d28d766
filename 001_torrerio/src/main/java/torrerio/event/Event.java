package torrerio.event;

/**
 * Implemented by every event; deliver hands the event to the handlers
 * registered with its class.
 */
public interface Event {
    void deliver();
}
