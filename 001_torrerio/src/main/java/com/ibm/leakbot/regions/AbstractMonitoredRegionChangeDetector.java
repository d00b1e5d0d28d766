/*
 * Tracks how a monitored region's size changes across probes. Each detector registers itself with
 * RCDUpdateDetectedEvent0 in the constructor, and interestedIn lets through only events whose id
 * matches its own. handle counts the probe and sorts the delta into increase, decrease or
 * flatline. It then adds the delta to growth, pushes non-zero deltas into the region's
 * change-proxy instances, and re-delivers the delta as an RCDUpdateDetectedEvent naming this
 * detector.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.ChangeProxy;
import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.OwnerProxy;

import java.util.ArrayList;

abstract public class AbstractMonitoredRegionChangeDetector
extends AbstractRegionChangeDetector
implements MonitoredRegionChangeDetector, RCDUpdateDetectedHandler0 {
	boolean 	_isRootStillAlive = true;

	/**
	 * Incremented once per handled event, flatlines included.
	 */
	int _numProbes;
	int _numFlatlines = 0;
	int _numIncreases = 0;
	int _numDecreases = 0;
	int _growth = 0;
	/**
	 * Defaults to 1 and is only stored and returned by this class.
	 */
	float _sampleProbability = 1;
	
	public AbstractMonitoredRegionChangeDetector(Region region, Path pathWhichDetectsMe, 
			OwnerProxy ownerProxy, ChangeProxy changeProxy) {
		super(region, pathWhichDetectsMe, ownerProxy, changeProxy);
		RCDUpdateDetectedEvent0.register(this);
	}
	// hook method.
	public void incrNumInstances(LBObject o) {	}
	public boolean isRootStillAlive() {
		return _isRootStillAlive;
	}
	public int numProbes() {
		return _numProbes;
	}
	public int numSizeUpdates() {
		return numSizeIncreases() + numSizeDecreases() + numSizeFlatlines();
	}
	public int numSizeNonIncreaes() {
		return numSizeFlatlines() + numSizeDecreases();
	}
	public int numSizeFlatlines() {
		return _numFlatlines;
	}
	public int numSizeIncreases() {
		return _numIncreases;
	}
	public int numSizeDecreases() {
		return _numDecreases;
	}
	public int growth() {
		return _growth;
	}
	public float sampleProbability() {
		return _sampleProbability;
	}
	public void setSampleProbability(float f) {
		_sampleProbability = f;
	}
	public boolean interestedIn(RCDUpdateDetectedEvent0 e) {
		return e.id() == this.id();
	}
	/**
	 * Example: deltas +3, 0, -1 leave growth 2, one increase, one flatline, one decrease and three
	 * probes.
	 */
	public void handle(RCDUpdateDetectedEvent0 e) {
		int delta = e.delta();
		_numProbes ++;
		if (numSizeUpdates()  == 0) {
			_growth = delta; // first update starts the growth count
		} else {
			_growth += delta;
		}
		if (delta == 0) {
			_numFlatlines ++;
		} else if (delta > 0) {
			_numIncreases ++;
		} else {
			_numDecreases ++;
		}
		
		// A zero delta leaves the region's change-proxy instances untouched, so only real changes
		// are added.
		if (delta != 0) {
			region().addChangeProxyInstances(true, delta);
		}
		new RCDUpdateDetectedEvent(e.source(), this, delta).deliver();
	}
	
	public String description() {
		return Integer.toString(region().currentChangeProxySize());
	}
	
	public void gatherLockdowns(ArrayList ls) {
		ownerProxy().gatherLockdowns(ls);
	}
	
	/**
	 * Fields are written in the order id, description, current size, leak root, owner proxy,
	 * change proxy, each followed by a space. Description and size print the same number unless a
	 * subclass overrides description.
	 */
	public void publish(LBEventSource event) {
		StringBuffer r = new StringBuffer();
		r.append(id()); r.append(" ");
		r.append(description()); r.append(" ");
		r.append(region().currentChangeProxySize()); r.append(" ");
		region().key().leakroot().publishSelf(r); r.append(" ");
		ownerProxy().publish(r); r.append(" ");
		changeProxy().publish(r); r.append(" ");
		event.publishRegionChangeDetector(r.toString());
	}
}
