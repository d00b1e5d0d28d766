// Stand-in for the class com.ibm.rational.jscrib.core.DStyle of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A style: font, fore colour and back colour.
 */
public class DStyle implements IDStyle {
	private final DFont font;
	private final DColor foreColor;
	private final DColor backColor;

	/**
	 * @param id not kept
	 */
	public DStyle(String id, DFont font, DColor foreColor, DColor backColor) {
		this.font = font;
		this.foreColor = foreColor;
		this.backColor = backColor;
	}

	public DFont getFont() {
		return font;
	}

	public DColor getForeColor() {
		return foreColor;
	}

	public DColor getBackColor() {
		return backColor;
	}
}
