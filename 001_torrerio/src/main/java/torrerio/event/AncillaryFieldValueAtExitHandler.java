/*
 * Receives ancillary exit-time value events; deliver calls handle only after interestedIn returns
 * true.
 */
package torrerio.event;

public interface AncillaryFieldValueAtExitHandler {
    abstract void handle(AncillaryFieldValueAtExitEvent e);
    abstract boolean interestedIn(AncillaryFieldValueAtExitEvent e);
}
