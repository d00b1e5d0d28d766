// Stand-in for the class com.ibm.rational.jscrib.core.DDocument of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

/**
 * The root of a document: its children are paragraphs, shown one below the other.
 */
public class DDocument extends DItem {
}
