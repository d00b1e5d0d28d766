/*
 * Detects objects added under a root. The owner proxy wraps the root object, the change proxy
 * matches by the added object's type, and the detecting path runs from the root (kept) to the
 * added object (dropped), so [root, a, added] becomes [root, a]. The added object goes through the
 * incrNumInstances hook once during construction.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.DefaultOwnerProxy;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.TypeIntensionalChangeProxy;

public class AdditionRegionChangeDetector 
extends AbstractMonitoredRegionChangeDetector {

	
	public AdditionRegionChangeDetector(Region region,
			Path pathRoot2Addn, LBObject rootObj, LBObject addnObj) {
		super(region, pathRoot2Addn.subPath(rootObj, true, addnObj, false), 
				new DefaultOwnerProxy(rootObj), 
				new TypeIntensionalChangeProxy(addnObj.instanceOf()));
		incrNumInstances(addnObj);
	}
	public boolean isIntensional() {
		return true;
	}
	
	public String description() {
		return "additions";
	}

	public long totalContainmentSize() { return 1; } // just the object added to
	// the region.
	
	public void incrNumInstances(LBObject newRooted) {
		super.incrNumInstances(newRooted);
	}

	public void finishedInitialPass() {
	}

}
