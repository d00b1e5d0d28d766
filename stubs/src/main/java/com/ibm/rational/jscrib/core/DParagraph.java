// Stand-in for the class com.ibm.rational.jscrib.core.DParagraph of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A paragraph of a document, holding texts, images, links, tables or a graphic. The viewer
 * centres the lines of every paragraph.
 */
public class DParagraph extends DItem {
	public DParagraph() {
	}

	/**
	 * @param alignment alignment bits, kept
	 */
	public DParagraph(int alignment) {
		setAlignment(alignment);
	}
}
