// Stand-in for the class com.ibm.rational.jscrib.core.DAxis of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * An axis of a chart, which the coordinates of its points refer to.
 */
public class DAxis extends DItem {
	public DAxis(String name) {
		setName(name);
	}
}
