// Stand-in for the class com.ibm.rational.jscrib.core.IDStyle of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * How an item is drawn. Any part may be null: the viewer then uses its own font or colour.
 */
public interface IDStyle {
	DFont getFont();

	/**
	 * @return the colour of text and outlines
	 */
	DColor getForeColor();

	/**
	 * @return the colour areas are filled with, a sector of a pie for one
	 */
	DColor getBackColor();
}
