/*
 * Carries a detector's size delta to the handlers registered for flatline events. The registry is
 * static, so every instance reaches the same handlers, and deliver filters them through
 * interestedIn before calling handle.
 */
package com.ibm.leakbot.regions;

import java.util.Vector;

public class RCDFlatlineEvent extends AbstractRCDSizeUpdateEvent {

	
    static Vector _registry = new Vector();
    public RCDFlatlineEvent(int delta, MonitoredRegionChangeDetector rcd) {
        super(delta, rcd);
    }
    public void deliver() {
        deliver(this);
    }

    public static void deliver(RCDFlatlineEvent e) {
        Vector registry = _registry;
        if (registry != null) {
            for (int i = 0; i < registry.size(); i++) {
                RCDFlatlineHandler h = (RCDFlatlineHandler) registry.elementAt(i);
                if (h.interestedIn(e)) {
                    h.handle(e);
                }
            }
        }
    }
    /**
     * Handlers stay registered until unregister is called.
     */
    public static void register(RCDFlatlineHandler h) {
        _registry.addElement(h);
    }
    public static void unregister(RCDFlatlineHandler h) {
        _registry.removeElement(h);
    }
}
