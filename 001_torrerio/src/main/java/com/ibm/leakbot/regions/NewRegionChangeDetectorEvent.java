/*
 * Announces a newly created region change detector to listeners. Handlers live in one static
 * Vector shared by all instances. deliver calls handle synchronously, in registration order, on
 * each handler whose interestedIn accepts the event.
 */
package com.ibm.leakbot.regions;

import java.util.Vector;

public class NewRegionChangeDetectorEvent {

    static Vector _registry = new Vector();
    final RegionChangeDetector _changeDetector;
    public NewRegionChangeDetectorEvent(RegionChangeDetector ch) {
        _changeDetector = ch;
    }
    public RegionChangeDetector changeDetector() { 
        return _changeDetector;
    }
    public void deliver() {
        deliver(this);
    }

    public static void deliver(NewRegionChangeDetectorEvent e) {
        Vector registry = _registry;
        if (registry != null) {
            for (int i = 0; i < registry.size(); i++) {
                NewRegionChangeDetectorHandler h = (NewRegionChangeDetectorHandler) registry.elementAt(i);
                if (h.interestedIn(e)) {
                    h.handle(e);
                }
            }
        }
    }
    /**
     * A handler registered twice is called twice; unregister removes one occurrence.
     */
    public static void register(NewRegionChangeDetectorHandler h) {
        _registry.addElement(h);
    }
    public static void unregister(NewRegionChangeDetectorHandler h) {
        _registry.removeElement(h);
    }
}
