// Stand-in for the class com.ibm.rational.jscrib.core.DStyle of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A style: name, font, fore colour and back colour, all of which can be changed.
 */
public class DStyle implements IDStyle {
	private final String name;
	private DFont font;
	private DColor foreColor;
	private DColor backColor;
	private String numberingFormat;
	private String wallpaper;

	public DStyle(String name, DFont font, DColor foreColor, DColor backColor) {
		this.name = name;
		this.font = font;
		this.foreColor = foreColor;
		this.backColor = backColor;
	}

	public String getName() {
		return name;
	}

	public DFont getFont() {
		return font;
	}

	public void setFont(DFont font) {
		this.font = font;
	}

	public DColor getForeColor() {
		return foreColor;
	}

	public void setForeColor(DColor color) {
		foreColor = color;
	}

	public DColor getBackColor() {
		return backColor;
	}

	public void setBackColor(DColor color) {
		backColor = color;
	}

	public String getNumberingFormat() {
		return numberingFormat;
	}

	public void setNumberingFormat(String format) {
		numberingFormat = format;
	}

	public String getWallpaper() {
		return wallpaper;
	}

	public void setWallpaper(String path) {
		wallpaper = path;
	}
}
