// Stand-in for the class com.ibm.rational.jscrib.core.IDItem of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * An item of a document tree, as the documents of the coverage views walk it: the next sibling,
 * the first child and the number of children, and a style.
 */
public interface IDItem {
	/**
	 * @return the next sibling, null for the last child
	 */
	IDItem getNext();

	IDItem getFirstChild();

	int getChildCount();

	IDStyle getStyle();

	void setStyle(IDStyle style);
}
