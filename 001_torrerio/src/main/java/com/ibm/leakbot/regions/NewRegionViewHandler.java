package com.ibm.leakbot.regions;

/**
 * Listener for new region views, filtered through interestedIn before handle runs.
 */
public interface NewRegionViewHandler {

    void handle(NewRegionViewEvent e);

    boolean interestedIn(NewRegionViewEvent e);

}
