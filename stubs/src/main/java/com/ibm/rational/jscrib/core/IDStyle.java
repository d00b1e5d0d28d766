// Stand-in for the class com.ibm.rational.jscrib.core.IDStyle of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * How an item is drawn. Any part may be null: the viewer then uses the style of the enclosing
 * item, or its own font or colour. The numbering format and the wallpaper are kept (and stored
 * with the styles) but not drawn.
 */
public interface IDStyle {
	/**
	 * @return the name styles are looked up by in a registry
	 */
	String getName();

	DFont getFont();

	void setFont(DFont font);

	/**
	 * @return the colour of text and outlines
	 */
	DColor getForeColor();

	void setForeColor(DColor color);

	/**
	 * @return the colour areas are filled with, a sector of a pie for one
	 */
	DColor getBackColor();

	void setBackColor(DColor color);

	String getNumberingFormat();

	void setNumberingFormat(String format);

	/**
	 * @return the file of an image to draw behind, or null
	 */
	String getWallpaper();

	void setWallpaper(String path);
}
