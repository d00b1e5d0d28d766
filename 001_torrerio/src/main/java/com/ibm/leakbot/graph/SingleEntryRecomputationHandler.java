package com.ibm.leakbot.graph;

/**
 * Interface for handling single entry recomputation notifications
 */
public interface SingleEntryRecomputationHandler {

    /** Handle this event */
  	void handle(SingleEntryRecomputationEvent event);

    /**
     * deliver calls handle only when this returns true.
     */
    boolean interestedIn(SingleEntryRecomputationEvent event);

}
