// Stand-in for the class com.ibm.rational.jscrib.core.DItem of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

import java.util.ArrayList;

/**
 * An item of a document tree: a name, a style, an alignment, settings and child items in order.
 * A null child is not added.
 */
public class DItem implements IDItem {
	private final ArrayList children = new ArrayList();
	private DItem parent;
	private String name;
	private IDStyle style;
	private int alignment;
	private final DPropertyStore properties = new DPropertyStore();

	public void addChild(DItem child) {
		if (child == null)
			return;
		child.parent = this;
		children.add(child);
	}

	/**
	 * Adds the child right after the item after, or first when after is null or not a child.
	 */
	public void insertChild(DItem child, DItem after) {
		if (child == null)
			return;
		child.parent = this;
		children.add(children.indexOf(after) + 1, child);
	}

	/**
	 * @return the child items, in their order
	 */
	public DItem[] getChildren() {
		return (DItem[]) children.toArray(new DItem[children.size()]);
	}

	public DItem getFirstChild() {
		return children.isEmpty() ? null : (DItem) children.get(0);
	}

	public int getChildCount() {
		return children.size();
	}

	public DItem getParent() {
		return parent;
	}

	public DItem getNext() {
		if (parent == null)
			return null;
		int index = parent.children.indexOf(this) + 1;
		return index < parent.children.size() ? (DItem) parent.children.get(index) : null;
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

	/**
	 * @return the alignment bits given, 0 by default; the viewer does not read them
	 */
	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public DPropertyStore getProperties() {
		return properties;
	}
}
