// Stand-in for the class com.ibm.rational.jscrib.core.DGraphic of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A chart. Its children are the axes and the curves; of the chart types only sectors (a pie) is
 * drawn. Sizes are read from the properties P_MIN_WIDTH, P_MIN_HEIGHT, P_MAX_WIDTH and
 * P_MAX_HEIGHT, the legend is shown unless P_SHOW_LEGEND is false. With a width or height scale
 * set, the pie is at most that part of the view's width or height; without, it takes the height
 * left in the view.
 */
public class DGraphic extends DItem {
	public static final String T_SECTORS = "T_SECTORS.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_MIN_WIDTH = "P_MIN_WIDTH.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_MIN_HEIGHT = "P_MIN_HEIGHT.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_MAX_WIDTH = "P_MAX_WIDTH.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_MAX_HEIGHT = "P_MAX_HEIGHT.DGraphic.core.jscrib"; //$NON-NLS-1$
	public static final String P_SHOW_LEGEND = "P_SHOW_LEGEND.DGraphic.core.jscrib"; //$NON-NLS-1$

	private String graphicType;
	private float widthScale;
	private float heightScale;

	public String getGraphicType() {
		return graphicType;
	}

	public void setGraphicType(String graphicType) {
		this.graphicType = graphicType;
	}

	/**
	 * @return the part of the view's width the graphic takes at most, 0 if not set
	 */
	public float getWidthScale() {
		return widthScale;
	}

	public void setWidthScale(float scale) {
		widthScale = scale;
	}

	/**
	 * @return the part of the view's height the graphic takes at most, 0 if not set
	 */
	public float getHeightScale() {
		return heightScale;
	}

	public void setHeightScale(float scale) {
		heightScale = scale;
	}
}
