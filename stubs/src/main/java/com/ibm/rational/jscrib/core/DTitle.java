// Stand-in for the class com.ibm.rational.jscrib.core.DTitle of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A title of a level (1 the highest): a paragraph whose texts take its style.
 */
public class DTitle extends DParagraph {
	private final int level;

	public DTitle(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
