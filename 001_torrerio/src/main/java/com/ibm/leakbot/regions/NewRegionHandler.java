package com.ibm.leakbot.regions;

/**
 * Listener for new regions; interestedIn filters, then handle receives the event.
 */
public interface NewRegionHandler {

    void handle(NewRegionEvent e);

    boolean interestedIn(NewRegionEvent e);

}
