// Stand-in for the class com.ibm.rational.jscrib.core.DPoint of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A point of a curve: its children are coordinates.
 */
public class DPoint extends DItem {
}
