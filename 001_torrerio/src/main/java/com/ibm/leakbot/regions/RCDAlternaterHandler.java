package com.ibm.leakbot.regions;

/**
 * Receives alternater size updates that its interestedIn accepts, through
 * RCDAlternaterEvent.deliver.
 */
public interface RCDAlternaterHandler {

    void handle(RCDAlternaterEvent e);

    boolean interestedIn(RCDAlternaterEvent e);
}
