/*
 * Callback pair for connection-desired events: an interestedIn test and a handle action.
 */
package torrerio.event;

public interface ConnectionDesiredHandler {
    abstract void handle(ConnectionDesiredEvent e);
    abstract boolean interestedIn(ConnectionDesiredEvent e);
}
