/*
 * A monitored region change detector that pairs an owner proxy for the parent instance with an
 * extensional change proxy for the child instance.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.DefaultOwnerProxy;
import com.ibm.leakbot.entities.ExtensionalChangeProxy;
import com.ibm.leakbot.entities.LBObject;

public class RemovalRegionChangeDetector extends AbstractMonitoredRegionChangeDetector {

public RemovalRegionChangeDetector(
        Region parent, 
        Path childPath, 
        LBObject parentInstance, 
        LBObject childInstance, 
        LBObject subRegionRoot) {
    // The parent instance becomes the owner proxy and the child instance the change proxy; both
    // are built fresh for each detector.
    super(parent, childPath, new DefaultOwnerProxy(parentInstance), new ExtensionalChangeProxy(childInstance));
}

/**
 * Reports false, which matches the ExtensionalChangeProxy handed to the superclass.
 */
public boolean isIntensional() {
    return false;
}
public String description() {
    return "removals";
}
}
