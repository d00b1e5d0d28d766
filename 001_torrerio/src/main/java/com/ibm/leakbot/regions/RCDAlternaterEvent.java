/*
 * Carries a detector size update with its delta, broadcast through a static registry of
 * RCDAlternaterHandler objects that every instance shares. deliver hands the event to each handler
 * whose interestedIn accepts it, in registration order.
 */
package com.ibm.leakbot.regions;

import java.util.Vector;

public class RCDAlternaterEvent extends AbstractRCDSizeUpdateEvent {

    static Vector _registry = new Vector();

    public RCDAlternaterEvent(int delta, MonitoredRegionChangeDetector rcd) {
        super(delta, rcd);
    }
 
    public void deliver() {
        deliver(this);
    }

    public static void deliver(RCDAlternaterEvent e) {
        Vector registry = _registry;
        if (registry != null) {
            for (int i = 0; i < registry.size(); i++) {
                RCDAlternaterHandler h = (RCDAlternaterHandler) registry.elementAt(i);
                if (h.interestedIn(e)) {
                    h.handle(e);
                }
            }
        }
    }
    /**
     * Registration has no duplicate check.
     */
    public static void register(RCDAlternaterHandler h) {
        _registry.addElement(h);
    }
    public static void unregister(RCDAlternaterHandler h) {
        _registry.removeElement(h);
    }
}
