// Stand-in for the class com.ibm.rational.jscrib.core.DDocument of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * The root of a document. Its children are shown one below the other: paragraphs, titles, tables
 * and graphics as blocks, texts, images and links in lines that end at each "\n". The title is
 * kept but not drawn.
 */
public class DDocument extends DItem implements IDDocument {
	private String title;

	public DDocument() {
	}

	/**
	 * @param alignment alignment bits, kept
	 */
	public DDocument(int alignment) {
		setAlignment(alignment);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
