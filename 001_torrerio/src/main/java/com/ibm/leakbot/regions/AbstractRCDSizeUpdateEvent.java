/*
 * Adds a fixed size delta, set once in the constructor, to the updated-detector event base.
 */
package com.ibm.leakbot.regions;

public abstract class AbstractRCDSizeUpdateEvent extends AbstractRCDUpdateEvent {
	final int _delta;
	public AbstractRCDSizeUpdateEvent(int delta, MonitoredRegionChangeDetector rcd) {
		super(rcd);
		_delta = delta;
	}
	public int delta() {
		return _delta;
	}
}
