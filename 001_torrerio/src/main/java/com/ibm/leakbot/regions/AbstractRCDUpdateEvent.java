/*
 * Base for detector update events, holding the updated monitored detector, which is fixed at
 * construction.
 */
package com.ibm.leakbot.regions;

public abstract class AbstractRCDUpdateEvent {
	final MonitoredRegionChangeDetector _updatedRCD;
	public AbstractRCDUpdateEvent(MonitoredRegionChangeDetector rcd) {
		_updatedRCD = rcd;
	}
	public MonitoredRegionChangeDetector updatedRCD() {
		return _updatedRCD;
	}

}
