// Stand-in for the class com.ibm.rational.jscrib.core.DText of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A text, drawn with the font and fore colour of its style.
 */
public class DText extends DItem {
	private final String text;

	public DText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
