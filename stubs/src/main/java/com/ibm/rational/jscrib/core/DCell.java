// Stand-in for the class com.ibm.rational.jscrib.core.DCell of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A cell of a table row, holding texts, images or links in one line.
 */
public class DCell extends DItem {
}
