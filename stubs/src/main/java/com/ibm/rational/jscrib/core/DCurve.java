// Stand-in for the class com.ibm.rational.jscrib.core.DCurve of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A data row of a chart: its children are points. In a pie the curve is one sector, sized by the
 * coordinate of its point and filled with the back colour of its style.
 */
public class DCurve extends DItem {
}
