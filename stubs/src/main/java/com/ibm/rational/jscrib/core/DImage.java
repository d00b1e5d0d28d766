// Stand-in for the class com.ibm.rational.jscrib.core.DImage of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * An image in the flow of a document, read from a file.
 */
public class DImage extends DItem {
	private final String path;

	/**
	 * @param path the file of the image (GIF, PNG, ...)
	 */
	public DImage(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
