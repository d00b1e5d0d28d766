// Stand-in for the class com.ibm.rational.jscrib.core.IDBreak of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * A line break in the flow of a document. The viewer hands one out as the element of the position
 * of each line end ("\n" of a text).
 */
public interface IDBreak {
}
