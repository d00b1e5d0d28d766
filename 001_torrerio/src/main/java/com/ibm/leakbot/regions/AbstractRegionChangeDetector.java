/*
 * Holds the state shared by region change detectors: the enclosing region, a traversal built from
 * the detecting path, owner and change proxies, and an id from a static counter that starts at 0.
 * Two detectors count as equal when both proxies are equal. The hash uses the owner proxy alone,
 * so equal detectors always land in the same bucket.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.ChangeProxy;
import com.ibm.leakbot.entities.OwnerProxy;

abstract public class AbstractRegionChangeDetector 
	implements RegionChangeDetector {
	final int _id;  
	Region _region; 
	Traversal _traversalWhichDetectsMe;
	final OwnerProxy  _ownerProxy;
	
	final ChangeProxy _changeProxy;  
	
	static int _nextId = 0;
	
	synchronized int nextId() { return _nextId ++; }
	
	/**
	 * Replaces the traversal built in the constructor; redundantTraversal compares against
	 * whichever one is current.
	 */
	public void updateTraversal(Traversal t) {
		_traversalWhichDetectsMe = t;
	}
	public AbstractRegionChangeDetector(Region enclosingRegion, Path pathWhichDetectsMe,
		OwnerProxy ownerProxy, ChangeProxy changeProxy) {
		_region = enclosingRegion;
		_id = nextId();

		_ownerProxy = ownerProxy;
		_changeProxy = changeProxy;
		_traversalWhichDetectsMe = new Traversal(pathWhichDetectsMe);
	}
	public Region region() {
		return _region;
	}
	public Traversal traversal() {
		return _traversalWhichDetectsMe; 
	}
	public OwnerProxy ownerProxy() {
		return _ownerProxy;
	}
	public ChangeProxy changeProxy() {
		return _changeProxy;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof RegionChangeDetector) {
			RegionChangeDetector rcd = (RegionChangeDetector)obj;
			// The cast makes Java pick the RegionChangeDetector overload instead of recursing into
			// this method.
			return this.equals(rcd);
		} else {
			return false;
		}
	}
	public boolean equals(RegionChangeDetector rcd) {
		return redundant(rcd);
	}
	public boolean redundant(RegionChangeDetector rcd) {
		return ownerProxy().equals(rcd.ownerProxy()) &&
			changeProxy().equals(rcd.changeProxy());
	}
	public boolean redundantTraversal(Traversal t) {
		return traversal().equals(t);
	}
	public int hashCode() {
		return ownerProxy().hashCode();  // don't worry about change proxy, for now.
	}
	public int id() { return _id; }
	/**
	 * Example: leak root index 4 and id 17 give (4.17).
	 */
	public String idString() {  
		return "(" + 
		region().key().leakroot().index() + "." + id() + ")";
	}
	public void finishedInitialPass() {} // hook method

	
    public String toString() {
        return description() + " detector";
    }


}
