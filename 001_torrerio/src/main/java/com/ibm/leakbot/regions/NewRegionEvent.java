/*
 * Broadcasts a newly created region to every handler in a static registry that all instances
 * share. deliver walks the registry by index in registration order and calls handle only where
 * interestedIn returns true.
 */
package com.ibm.leakbot.regions;

import java.util.Vector;

public class NewRegionEvent {

    static Vector _registry = new Vector();
    final Region _region;
    public NewRegionEvent(Region r) {
       _region = r; 
    }
    public Region region() {
        return _region;
    }
    public void deliver() {
        deliver(this);
    }

    /**
     * size() is re-read on each pass, so handlers registered during delivery are reached too.
     */
    public static void deliver(NewRegionEvent e) {
        Vector registry = _registry;
        if (registry != null) {
            for (int i = 0; i < registry.size(); i++) {
                NewRegionHandler h = (NewRegionHandler) registry.elementAt(i);
                if (h.interestedIn(e)) {
                    h.handle(e);
                }
            }
        }
    }
    public static void register(NewRegionHandler h) {
        _registry.addElement(h);
    }
    public static void unregister(NewRegionHandler h) {
        _registry.removeElement(h);
    }
}
