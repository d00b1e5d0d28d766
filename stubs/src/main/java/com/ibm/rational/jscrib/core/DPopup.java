// Stand-in for the class com.ibm.rational.jscrib.core.DPopup of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * Texts that are not drawn in the flow but shown as the tool tip of the links of kind
 * DLink.TOOLTIP whose target is this popup's name.
 */
public class DPopup extends DItem {
	public DPopup(String name) {
		setName(name);
	}
}
