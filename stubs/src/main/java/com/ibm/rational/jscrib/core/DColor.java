// Stand-in for the class com.ibm.rational.jscrib.core.DColor of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A colour of a document, as red, green and blue from 0 to 255.
 */
public class DColor {
	private final int red;
	private final int green;
	private final int blue;

	public DColor(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
