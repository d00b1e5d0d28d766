// Stand-in for the class com.ibm.rational.jscrib.core.DFont of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A font of a document: family name, size in points and style bits as SWT has them (0 normal,
 * SWT.BOLD, SWT.ITALIC). The family is the second argument, or the first when the second is null.
 */
public class DFont {
	private final String family;
	private final int size;
	private final int style;

	/**
	 * @param id kept as the family when family is null
	 */
	public DFont(String id, String family, int size, int style) {
		this.family = family != null ? family : id;
		this.size = size;
		this.style = style;
	}

	public String getFamily() {
		return family;
	}

	public int getSize() {
		return size;
	}

	public int getStyle() {
		return style;
	}
}
