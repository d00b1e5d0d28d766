// Stand-in for the class com.ibm.rational.jscrib.tools.DChartCreator of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.tools;

import com.ibm.rational.jscrib.core.DAxis;
import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DCoord;
import com.ibm.rational.jscrib.core.DCurve;
import com.ibm.rational.jscrib.core.DGraphic;
import com.ibm.rational.jscrib.core.DPoint;
import com.ibm.rational.jscrib.core.DStyle;

/**
 * Builds charts.
 */
public class DChartCreator {
	/**
	 * The colours of the data rows of a chart, taken in turn.
	 */
	public interface IPalette {
		int getNumColors();

		DColor getColor(int index);
	}

	/**
	 * A pie: an axis, then one curve per value, named by its label, its point's coordinate the
	 * value, and a style of its own whose back colour is the palette's colour at its index (modulo
	 * the number of colours) and whose fore colour, drawn between the sectors, is white.
	 *
	 * @param title the graphic's name
	 * @param legend whether the legend is shown
	 */
	public static DGraphic PieChart(String title, String[] labels, double[] values, boolean legend,
			IPalette palette) {
		DGraphic graphic = new DGraphic();
		graphic.setName(title);
		graphic.setGraphicType(DGraphic.T_SECTORS);
		graphic.getProperties().store(DGraphic.P_SHOW_LEGEND, legend);
		graphic.getProperties().store(DGraphic.P_MIN_WIDTH, 100);
		graphic.getProperties().store(DGraphic.P_MIN_HEIGHT, 100);
		DAxis axis = new DAxis("value"); //$NON-NLS-1$
		graphic.addChild(axis);
		int colors = palette == null ? 0 : palette.getNumColors();
		for (int i = 0; i < values.length; i++) {
			DCurve curve = new DCurve();
			curve.setName(labels != null && i < labels.length ? labels[i] : null);
			DColor back = colors > 0 ? palette.getColor(i % colors) : null;
			curve.setStyle(new DStyle(curve.getName(), null, new DColor(255, 255, 255), back));
			DPoint point = new DPoint();
			point.addChild(new DCoord(axis, (float) values[i]));
			curve.addChild(point);
			graphic.addChild(curve);
		}
		return graphic;
	}
}
