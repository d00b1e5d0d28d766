package com.ibm.leakbot.regions;

/**
 * Receives flatline events from RCDFlatlineEvent.deliver when interestedIn returns true.
 */
public interface RCDFlatlineHandler {

    void handle(RCDFlatlineEvent e);

    boolean interestedIn(RCDFlatlineEvent e);

}
