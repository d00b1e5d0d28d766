// Stand-in for the class com.ibm.rational.jscrib.core.DItem of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

import java.util.ArrayList;

/**
 * An item of a document tree: a name, a style, settings and child items in order.
 */
public class DItem {
	private final ArrayList children = new ArrayList();
	private String name;
	private IDStyle style;
	private final DPropertyStore properties = new DPropertyStore();

	public void addChild(DItem child) {
		children.add(child);
	}

	/**
	 * @return the child items, in the order they were added
	 */
	public DItem[] getChildren() {
		return (DItem[]) children.toArray(new DItem[children.size()]);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IDStyle getStyle() {
		return style;
	}

	public void setStyle(IDStyle style) {
		this.style = style;
	}

	public DPropertyStore getProperties() {
		return properties;
	}
}
