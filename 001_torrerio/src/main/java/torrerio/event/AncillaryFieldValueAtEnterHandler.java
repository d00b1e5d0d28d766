/*
 * Receives ancillary entry-time value events; deliver calls handle only after interestedIn returns
 * true.
 */
package torrerio.event;

public interface AncillaryFieldValueAtEnterHandler {
    abstract void handle(AncillaryFieldValueAtEnterEvent e);
    abstract boolean interestedIn(AncillaryFieldValueAtEnterEvent e);
}
