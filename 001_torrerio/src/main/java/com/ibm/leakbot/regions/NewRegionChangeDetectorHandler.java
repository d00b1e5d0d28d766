package com.ibm.leakbot.regions;

/**
 * Listener for new detectors; handle runs only after interestedIn accepts the event.
 */
public interface NewRegionChangeDetectorHandler {

    void handle(NewRegionChangeDetectorEvent e);

    boolean interestedIn(NewRegionChangeDetectorEvent e);

}
