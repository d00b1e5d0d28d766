// Stand-in for the class com.ibm.rational.jscrib.core.IDLink of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * An item the user can activate, leading to a target.
 */
public interface IDLink {
	/**
	 * @return the target, a URL
	 */
	String getTarget();
}
