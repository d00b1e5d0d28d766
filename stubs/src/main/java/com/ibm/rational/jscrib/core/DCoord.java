// Stand-in for the class com.ibm.rational.jscrib.core.DCoord of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A coordinate of a point on one axis. The viewer draws only charts with one axis (pies), so the
 * axis is not kept.
 */
public class DCoord extends DItem {
	private final float value;

	public DCoord(DAxis axis, float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
