/*
 * Receives a TraversalInvalidatedEvent after saying it is interested.
 */
package com.ibm.leakbot.regions;

public interface TraversalInvalidatedHandler {
    public void handle(TraversalInvalidatedEvent t);
    public boolean interestedIn(TraversalInvalidatedEvent t);
}
