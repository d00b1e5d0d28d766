// Stand-in for the class com.ibm.rational.jscrib.drawutil.SWTDColor of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.drawutil;

import org.eclipse.swt.graphics.Color;

/**
 * The SWT colour of a document colour, owned by SWTDStyle: not to be disposed.
 */
public class SWTDColor {
	private final Color color;

	SWTDColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
