/*
 * Notifies listeners of a new region view through a static handler registry shared across
 * instances. deliver is synchronous and calls handle only on handlers whose interestedIn returns
 * true.
 */
package com.ibm.leakbot.regions;

import java.util.Vector;

public class NewRegionViewEvent {

    static Vector _registry = new Vector();
    final RegionView _regionView;
    public NewRegionViewEvent(RegionView r) {
       _regionView = r;
    }
    public RegionView regionView() {
        return _regionView;
    }
    public void deliver() {
        deliver(this);
    }

    /**
     * Handlers run on the caller's thread in registration order, and an exception from one stops
     * the rest.
     */
    public static void deliver(NewRegionViewEvent e) {
        Vector registry = _registry;
        if (registry != null) {
            for (int i = 0; i < registry.size(); i++) {
                NewRegionViewHandler h = (NewRegionViewHandler) registry.elementAt(i);
                if (h.interestedIn(e)) {
                    h.handle(e);
                }
            }
        }
    }
    public static void register(NewRegionViewHandler h) {
        _registry.addElement(h);
    }
    public static void unregister(NewRegionViewHandler h) {
        _registry.removeElement(h);
    }
}
