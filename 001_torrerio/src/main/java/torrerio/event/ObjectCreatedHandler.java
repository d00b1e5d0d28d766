package torrerio.event;

/**
 *  Defines the contract for a Demultiplexer to handle notification of a created object
 * @see ObjectCreatedEvent
 */
public interface ObjectCreatedHandler {

    /**
     * Accept an object-created event for processing
     * @param event, object-created event to process
     */
    void handle(final ObjectCreatedEvent event);

    /**
     * Determine whether the handler is interested in the event
     * @return boolean
     */
    boolean interestedIn(final ObjectCreatedEvent event);
}
