package torrerio.event;

/**
 * Implemented by receivers of TorrerioPAConnectionDesiredEvent. handle is called only after
 * interestedIn accepted the same event.
 */
public interface TorrerioPAConnectionDesiredHandler {
    /**
     * Accept a connection-desired event for processing
     * @param event, connection-desired event to process
     */
    void handle(final TorrerioPAConnectionDesiredEvent event);

    /**
     * Determine whether the handler is interested in the event
     * @return boolean
     */
    boolean interestedIn(final TorrerioPAConnectionDesiredEvent event);
}
