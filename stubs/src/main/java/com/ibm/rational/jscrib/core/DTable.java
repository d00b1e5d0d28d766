// Stand-in for the class com.ibm.rational.jscrib.core.DTable of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A table: its children are rows (DRow), whose children are cells (DCell), one per column.
 */
public class DTable extends DItem {
	private float[] columnWidth;

	/**
	 * @param widths the part of the table's width of each column, adding up to 1
	 */
	public void setColumnWidth(float[] widths) {
		columnWidth = widths;
	}

	/**
	 * @return the parts set, null if none (the columns are then equal)
	 */
	public float[] getColumnWidth() {
		return columnWidth;
	}
}
