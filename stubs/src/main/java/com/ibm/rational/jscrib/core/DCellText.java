// Stand-in for the class com.ibm.rational.jscrib.core.DCellText of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A cell holding one text.
 */
public class DCellText extends DCell {
	public DCellText(String text) {
		addChild(new DText(text));
	}

	public String getText() {
		return ((DText) getFirstChild()).getText();
	}
}
