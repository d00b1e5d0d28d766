/*
 * Receives a TraversalInvalidatedEvent0 after saying it is interested.
 */
package com.ibm.leakbot.regions;

public interface TraversalInvalidatedHandler0 {
    public void handle(TraversalInvalidatedEvent0 e);
    public boolean interestedIn(TraversalInvalidatedEvent0 e);
}
