// Stand-in for the class com.ibm.rational.jscrib.core.DRow of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A row of a table: its children are its cells. The back colour of its style fills the row.
 */
public class DRow extends DItem {
}
