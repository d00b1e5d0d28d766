// Stand-in for the class com.ibm.rational.jscrib.core.DCurveLink of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A curve that is a link: pointing at or clicking its sector signals the viewer's listeners.
 */
public class DCurveLink extends DCurve implements IDLink {
	private final String target;

	public DCurveLink(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}
}
