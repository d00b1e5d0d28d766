// Stand-in for the class com.ibm.rational.jscrib.core.DGraphic of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A chart. Its children are the axes and the curves; of the chart types only sectors (a pie) is
 * drawn. Sizes are read from the properties P_MIN_WIDTH, P_MIN_HEIGHT, P_MAX_WIDTH and
 * P_MAX_HEIGHT, the legend is shown unless P_SHOW_LEGEND is false.
 */
public class DGraphic extends DItem {
	public static final String T_SECTORS = "T_SECTORS.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_MIN_WIDTH = "P_MIN_WIDTH.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_MIN_HEIGHT = "P_MIN_HEIGHT.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_MAX_WIDTH = "P_MAX_WIDTH.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_MAX_HEIGHT = "P_MAX_HEIGHT.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_SHOW_LEGEND = "P_SHOW_LEGEND.DGraphic.core.jscrib"; //$NON-NLS-1$

	private String graphicType;

	public String getGraphicType() {
		return graphicType;
	}

	public void setGraphicType(String graphicType) {
		this.graphicType = graphicType;
	}
}
