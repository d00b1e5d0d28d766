// Stand-in for the class com.ibm.rational.jscrib.core.DParagraph of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A paragraph of a document, holding texts or a graphic.
 */
public class DParagraph extends DItem {
	/**
	 * @param layout not kept: the viewer centres every paragraph
	 */
	public DParagraph(int layout) {
	}
}
